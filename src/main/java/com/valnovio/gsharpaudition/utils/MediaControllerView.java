/*
 * An overlay controller laid over an anchor view, with a play/pause button and a seek bar scaled
 * 0..1000. setAnchorView adds it, hidden, as a full-size child of the anchor, and setMediaPlayer
 * binds the PlayerControl. show makes it visible, refreshes the button icon and the seek position,
 * and reschedules the hide runnable. A click toggles play through the player and restarts a 3 s
 * hide timer. Seek positions map to milliseconds as duration*progress/1000 in both directions.
 */
package com.valnovio.gsharpaudition.utils;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.valnovio.gsharpaudition.R;

/**
 * An on-screen controller laid over its anchor view: a play/pause button and a seek bar that
 * drive a PlayerControl. show(timeout) hides it again after timeout ms; 0 keeps it shown.
 */
public class MediaControllerView extends FrameLayout {

    /**
     * What the controller drives; the screens that play media implement it.
     */
    public interface PlayerControl {
        /**
         * start, pause and stop call the matching *Playback hooks by default, so an implementer
         * may override either name. Overriding neither leaves them doing nothing.
         */
        default void start() { startPlayback(); }
        default void pause() { pausePlayback(); }
        default void stop() { stopPlayback(); }
        default void startPlayback() { }
        default void pausePlayback() { }
        default void stopPlayback() { }
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        default void toggleFullScreen() { }
        /**
         * Returns void despite its name, and the default does nothing.
         */
        default void getAudioSessionId() { }
        default void onControllerHidden() { }
        default void onControlsHidden() { }
    }

    /**
     * playButton and pauseButton refer to this same button, so changing any of the three fields'
     * views changes the one button.
     */
    public ImageButton playPauseButton;
    public ImageButton playButton;
    public ImageButton pauseButton;
    private final SeekBar seekBar;
    private PlayerControl player;
    /**
     * Set by show and cleared by hide; isShowing reports it.
     */
    private boolean showing = false;
    /**
     * show posts this with its timeout and removes any earlier post first, so only the latest
     * timeout hides the view.
     */
    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MediaControllerView(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xCC000000);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        playPauseButton = new ImageButton(context);
        playPauseButton.setImageResource(R.drawable.pause);
        playButton = playPauseButton;
        pauseButton = playPauseButton;
        // A click before setMediaPlayer does nothing. After that, the icon follows the player's
        // new state and the bar stays up for 3000 ms.
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                updatePlayPause();
                show(3000);
            }
        });
        // The bar is near-black, so the seek bar takes a dark theme's light track.
        seekBar = new SeekBar(new ContextThemeWrapper(context, android.R.style.ThemeOverlay_Material_Dark));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null && player.getDuration() > 0) {
                    // The cast to long comes before the multiply so long media cannot overflow
                    // int. For example, a 20000 ms track at progress 250 seeks to 5000 ms. Only
                    // user drags seek, so setProgress from show does not loop back into a seek,
                    // and a zero duration skips the seek.
                    player.seekTo((int) ((long) player.getDuration() * progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // 1000 steps give per-mille resolution whatever the media length.
        seekBar.setMax(1000);
        bar.addView(playPauseButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the seek bar take all the width the button leaves.
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // BOTTOM puts the bar at the foot of the anchor-sized frame.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setMediaPlayer(PlayerControl player) {
        this.player = player;
        updatePlayPause();
    }

    public void setAnchorView(ViewGroup anchor) {
        // Detaches from any earlier parent first, since a view can have only one parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setVisibility(GONE);
        anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show(int timeout) {
        showing = true;
        setVisibility(VISIBLE);
        updatePlayPause();
        if (player != null && player.getDuration() > 0) {
            // This is the inverse of the seek mapping: 5000 ms of 20000 ms gives progress 250. It
            // is skipped while the duration is zero or less, which also avoids dividing by zero.
            seekBar.setProgress((int) (1000L * player.getCurrentPosition() / player.getDuration()));
        }
        removeCallbacks(hider);
        // A timeout of zero or less leaves the view visible until hide is called.
        if (timeout > 0) {
            postDelayed(hider, timeout);
        }
    }

    public void hide() {
        showing = false;
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return showing;
    }

    private void updatePlayPause() {
        if (player != null) {
            playPauseButton.setImageResource(player.isPlaying() ? R.drawable.pause : R.drawable.player_play_ic);
        }
    }
}
