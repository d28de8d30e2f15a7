// Stand-in for the YouTube player API, which no registry serves: a plain player that takes the
// video id and shows it; it plays nothing.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * Only two values; YouTube's enum has many more failure reasons.
     */
    SUCCESS, SERVICE_MISSING
}
