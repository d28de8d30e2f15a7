/*
 * Shows the song card (poster, title and joined artist names) above a NotesView built from the
 * lyrics data. Once layout has measured the view, a linear translate animation scrolls the whole
 * notes strip to the left over the duration that NotesView reports. All inputs come from intent
 * extras set by the previous screen.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.AppUtils;
import com.valnovio.gsharpaudition.utils.LyricsData;
import com.valnovio.gsharpaudition.utils.NotesView;
import com.valnovio.gsharpaudition.utils.PausableTranslateAnimation;

import java.util.ArrayList;

public class AnalyticsActivity extends BaseActivity {


    private String songId, vocalId, mode;
    private LyricsData lyricsObj;
    private String artistsText, title;
    private ArrayList<String> artists;
    private RelativeLayout notesLayout;
    private NotesView notesView;
    private PausableTranslateAnimation slideAnimation;
    ImageView backButton;
    String TAG = "ANIMATION";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);

        backButton = (ImageView) findViewById(R.id.backBtn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();

        //Putting reqd values
        songId = intent.getStringExtra("song_id");
        vocalId = intent.getStringExtra("vocal_id");
        mode = intent.getStringExtra("mode");
        // The lyricsObj extra must be present, because it goes straight into NotesView.
        lyricsObj = (LyricsData) intent.getExtras().getSerializable("lyricsObj");

        artists = intent.getStringArrayListExtra("song_artists");
        title = intent.getExtras().getString("song_title");

        artistsText = "";

        // ["A", "B", "C"] becomes "A , B , C"; a single artist gets no separator, and an empty
        // list leaves the text "".
        for (int i = 0; i < artists.size(); i++) {
            if (i < artists.size() - 1)
                artistsText += artists.get(i) + " , ";
            else
                artistsText += artists.get(i);
        }

        // Shows the received vocal id as a short toast.
        Toast.makeText(this , vocalId, Toast.LENGTH_SHORT).show();
        ImageView songImage = (ImageView) this.findViewById(R.id.song_Image_card);

        Picasso
                .with(this)
                .load(AppConfig.songIconUrl(songId, "true"))
                .into(songImage);
        TextView songName = (TextView) this.findViewById(R.id.songName_card);
        songName.setText(title);

        TextView artistView = (TextView) this.findViewById(R.id.songArtist_card);
        artistView.setText(artistsText);


        notesLayout = (RelativeLayout) findViewById(R.id.notesAnimLayout);
        setupNotesView();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }


    public void setupNotesView() {
        notesLayout.setVisibility(View.VISIBLE);
        notesView = new NotesView(this, lyricsObj);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // The 72 dp margin is converted to pixels for the layout params.
        params.leftMargin = AppUtils.dpToPx(this, 72.0f);

        notesLayout.addView(notesView, params);
        notesLayout.bringChildToFront(notesView);
        // Posting defers the work until after layout, so the widths are measured; before layout
        // getWidth would return 0.
        notesView.post(new Runnable() {
            public void run() {
                int viewWidth = notesView.getWidth();

                int actualWidth = notesView.getActualWidth();

                Toast.makeText(AnalyticsActivity.this, actualWidth + "," + viewWidth, Toast.LENGTH_SHORT).show();

                // X moves from 0 to minus actualWidth in absolute pixels while Y stays fixed. With
                // an actualWidth of 3000 the strip ends 3000 px to the left, so all of its content
                // has passed.
                slideAnimation = new PausableTranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.ABSOLUTE, -actualWidth,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                slideAnimation.setInterpolator(new LinearInterpolator());
                slideAnimation.setAnimationListener(new Animation.AnimationListener () {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.i(TAG, animation.getDuration() + "Animation started");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The scroll speed comes out as actualWidth divided by this duration, so the notes
                // move at a constant rate.
                slideAnimation.setDuration(notesView.getDuration());
                notesView.startAnimation(slideAnimation);
            }
        });
    }
}
