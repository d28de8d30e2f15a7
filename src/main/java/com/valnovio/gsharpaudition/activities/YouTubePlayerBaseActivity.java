/*
 * Abstract base for screens with a YouTube player. A failed player start shows a toast, while
 * handling a started player and naming the player view are left to subclasses.
 */
package com.valnovio.gsharpaudition.activities;

import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base for screens that hold a YouTube player. Subclasses handle a started player and give the
 * view that provides it.
 */
public abstract class YouTubePlayerBaseActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // The toast text includes the result, so the user sees why the player failed.
        Toast.makeText(this, "The video player could not start: " + result, Toast.LENGTH_LONG).show();
    }

    /**
     * Subclasses return the view or fragment that holds their player.
     */
    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
