// Stand-in for the YouTube player API, which no registry serves: a plain player that takes the
// video id and shows it; it plays nothing.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /**
     * Only cueVideo; YouTube's player also loads, plays and seeks.
     */
    void cueVideo(String videoId);
}
