// Stand-in for the YouTube player API, which no registry serves: a plain player that takes the
// video id and shows it; it plays nothing.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Adds nothing to Activity; YouTube's base activity manages its player views.
 */
public class YouTubeBaseActivity extends Activity {
}
