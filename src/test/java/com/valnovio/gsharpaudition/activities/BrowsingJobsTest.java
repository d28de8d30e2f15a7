/*
 * Robolectric tests for browsing the app against the test service: the home screen's drawer and
 * tabs, featured rows, genres, search, the favourites, history and downloads lists, leaderboards,
 * and the listen screen that starts solo or collab auditions. Helpers wait for lists to finish
 * loading (loaded, shown, row) and measure and lay out views so that pager pages and RecyclerView
 * rows exist. A test can then tap rows and read the intent a screen launched. Some tests hold
 * background AsyncTask work in a paused executor to check that replies arriving late, after the
 * user has moved on, leave the current screen in place.
 */
package com.valnovio.gsharpaudition.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.ServiceTestBase;
import com.valnovio.gsharpaudition.fragments.ContactUsFragment;
import com.valnovio.gsharpaudition.fragments.HelpFragment;
import com.valnovio.gsharpaudition.fragments.LeaderboardFragment;
import com.valnovio.gsharpaudition.fragments.SelectSongFragment;
import com.valnovio.gsharpaudition.fragments.SettingsFragment;
import com.valnovio.gsharpaudition.fragments.WalletFragment;
import com.valnovio.gsharpaudition.models.SongPack;
import com.valnovio.gsharpaudition.network.ApiClient;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.LyricsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowsingJobsTest extends ServiceTestBase {
    /**
     * The application context, used to send connectivity broadcasts and to call the API client
     * directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Whether the lists under view have their replies: featured rows added, recycler lists bound. */
    private static boolean loaded(View view) {
        // A featured area with no rows, or any RecyclerView with id recyclerView that has no
        // adapter yet, means a reply is still missing. Both are checked anywhere in the view tree.
        if (view.getId() == R.id.featured_songs_layout && ((ViewGroup) view).getChildCount() == 0
                || view.getId() == R.id.recyclerView && ((RecyclerView) view).getAdapter() == null) {
            return false;
        }
        // The tree is walked depth-first, and the first unloaded view ends the search. A leaf that
        // is neither case counts as loaded.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!loaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The screen in the frame, once its lists have loaded, as a user waits before moving on. */
    private Fragment shown(HomeScreenActivity home) {
        // Runs pending main-thread work first, so the fragment transaction from a menu choice has
        // been committed before the wait starts.
        shadowOf(getMainLooper()).idle();
        await(() -> loaded(home.getWindow().getDecorView()));
        return laidOut(home);
    }

    /** The screen in the frame, laid out so that its tabs' pages are made. */
    private Fragment laidOut(HomeScreenActivity home) {
        View decor = home.getWindow().getDecorView();
        // An exact 1080 by 1920 pass makes the ViewPager create its pages. Without it a tab's
        // fragment and its lists would not exist.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(getMainLooper()).idle();
        // The fragment is looked up by the frame's id, so the result is whichever screen the last
        // transaction put there.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_screen_frame_layout);
    }

    private void choose(HomeScreenActivity home, int item) {
        // Calls the listener directly with the drawer's menu item, which has the same effect as
        // tapping it in the drawer.
        home.onNavigationItemSelected(home.navigationView.getMenu().findItem(item));
    }

    /**
     * Searches the whole tree depth-first for a TextView whose text equals the given string
     * exactly. It is used for connection messages whose view id the test does not know.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Waits until the adapter holds more items than the position asked for. For position 3 at
        // least four items are needed.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Measured 3000 tall so that rows down to the asked position are laid out.
        // findViewHolderForAdapterPosition returns null for rows never bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps two rows before the first one's lyrics arrive; each opens the Listen screen with its own song. */
    private static void tapTwoRows(Activity screen, RecyclerView list, String first, String second) {
        // Both holders are fetched before any click, since the first click may start loading and
        // change the list.
        RecyclerView.ViewHolder firstRow = row(list, 0);
        RecyclerView.ViewHolder secondRow = row(list, 1);
        firstRow.itemView.performClick();
        secondRow.itemView.performClick();
        // Two launched intents are read, and their order is not checked. Either tap's lyrics
        // request may finish first, so the test only requires that each song opened once.
        Set<String> opened = new HashSet<>(Arrays.asList(started(screen).getStringExtra("song_id"),
                started(screen).getStringExtra("song_id")));
        assertEquals(new HashSet<>(Arrays.asList(first, second)), opened);
    }

    @Test
    public void drawerShowsEachScreenAndBackReturnsToSelectSong() throws Exception {
        signedIn("Asha", "asha@example.com");
        // An 8 by 8 PNG is written at the profile picture path before the home screen opens, so
        // the drawer header has a picture to load.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        new File(AppConfig.getUserProfilePicPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(AppConfig.getUserProfilePicPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        ImageView profile = (ImageView) home.navigationView.getHeaderView(0).findViewById(R.id.userProfilePic);
        // The header must show the decoded bitmap, not a placeholder drawable.
        assertTrue(profile.getDrawable() instanceof BitmapDrawable);
        assertTrue(shown(home) instanceof SelectSongFragment);

        // Each row gives a drawer item, the fragment it must show and the action bar title it must
        // set. The last row goes back to Select Song, so the loop ends where it began.
        Object[][] items = {{R.id.nav_help_button, HelpFragment.class, "Help"}, {R.id.nav_settings_button, SettingsFragment.class, "Settings"},
                {R.id.nav_wallet_button, WalletFragment.class, "Wallet"}, {R.id.nav_contact_button, ContactUsFragment.class, "Contact Us"},
                {R.id.nav_leaderboard_button, LeaderboardFragment.class, "Leaderboard"}, {R.id.nav_audition_button, SelectSongFragment.class, "Select Song"}};
        for (Object[] item : items) {
            choose(home, (Integer) item[0]);
            assertEquals(item[1], shown(home).getClass());
            assertEquals(item[2], home.getSupportActionBar().getTitle());
        }
        // My Recordings and Edit Profile open activities rather than fragments.
        choose(home, R.id.nav_myrecordings_button);
        assertEquals(RecordingsActivity.class.getName(), started(home).getComponent().getClassName());
        home.navigationView.getHeaderView(0).findViewById(R.id.editProfileTextView).performClick();
        assertEquals(EditProfileActivity.class.getName(), started(home).getComponent().getClassName());

        choose(home, R.id.nav_wallet_button);
        // Back from any drawer screen returns to Select Song. A second back on Select Song asks to
        // quit instead.
        home.onBackPressed();
        assertTrue(shown(home) instanceof SelectSongFragment);
        assertEquals("Select Song", home.getSupportActionBar().getTitle());
        home.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit GSharp", ((TextView) quit.findViewById(R.id.alertTitle)).getText().toString());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    /** Opens a screen from the drawer and moves on to Help before its requests are answered, then lets the replies land. */
    private void leaveBeforeRepliesLand(int item) throws Exception {
        signedIn("Asha", "asha@example.com");
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        shown(home);
        // Requests made by the next screen are held in this executor and do not run until runAll
        // is called.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        choose(home, item);
        shadowOf(getMainLooper()).idle();
        // Lays out the new screen so that its tab pages are made and they, too, queue their
        // requests before the switch to Help.
        laidOut(home);
        choose(home, R.id.nav_help_button);
        shadowOf(getMainLooper()).idle();
        // At least one request must still have been waiting, or the test would not cover replies
        // that land late. Their callbacks then run while Help is showing.
        assertTrue(requests.runAll() > 0);
        shadowOf(getMainLooper()).idle();
        // The late replies must not replace Help, nor fail, once they are delivered.
        assertTrue(shown(home) instanceof HelpFragment);
    }

    @Test
    public void leavingLeaderboardBeforeItsListsLoadIsSafe() throws Exception {
        leaveBeforeRepliesLand(R.id.nav_leaderboard_button);
    }

    @Test
    public void leavingSelectSongBeforeItsRowsLoadIsSafe() throws Exception {
        leaveBeforeRepliesLand(R.id.nav_audition_button);
    }

    @Test
    public void featuredRowsLoadOnceOnlineAndOpenTheirLanguage() throws Exception {
        signedIn("Asha", "asha@example.com");
        // Online, but the service does not answer the first request.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        ViewGroup rows = (ViewGroup) home.findViewById(R.id.featured_songs_layout);
        // After the failed request, the featured area stays empty.
        assertEquals(0, rows.getChildCount());
        setOnline(false);
        // Going offline is announced with the connectivity broadcast, and the home screen must
        // answer with its not-connected message.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> showsText(home.getWindow().getDecorView(), "Sorry! Not connected to internet"));

        // With the service address restored and the device online again, the next broadcast must
        // load the featured rows without a restart.
        AppConfig.baseUrl = service.url();
        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two language rows are expected, English first and then Hindi.
        await(() -> rows.getChildCount() == 2);
        assertTrue(showsText(home.getWindow().getDecorView(), "Connected to Internet"));
        assertEquals("TOP ENGLISH", ((TextView) rows.getChildAt(0).findViewById(R.id.featured_songs_language)).getText().toString());
        assertEquals("TOP HINDI", ((TextView) rows.getChildAt(1).findViewById(R.id.featured_songs_language)).getText().toString());

        // In the English row s2 comes before s1, and the language screen below must keep that
        // order.
        tapTwoRows(home, (RecyclerView) rows.getChildAt(0).findViewById(R.id.recyclerView), "s2", "s1");
        rows.getChildAt(0).findViewById(R.id.language_top_bar_layout).performClick();
        Intent language = started(home);
        // The language screen gets the row's songs as a SongPack extra rather than fetching them
        // again.
        SongPack english = (SongPack) language.getSerializableExtra("songs");
        assertEquals("s2", english.getSong(0).songId);
        assertEquals("s1", english.getSong(1).songId);
        SongByLanguageActivity list = open(SongByLanguageActivity.class, language);
        assertEquals("TOP ENGLISH", ((TextView) list.findViewById(R.id.language_title)).getText().toString());
        tapTwoRows(list, (RecyclerView) list.findViewById(R.id.recyclerView), "s2", "s1");
    }

    @Test
    public void aGenreOpensItsSongsAndASongOpensTheListenScreen() throws Exception {
        signedIn("Asha", "asha@example.com");
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView genres = (RecyclerView) home.findViewById(R.id.recyclerView_genres);
        // The fourth genre, position 3, is expected to be "sufi".
        row(genres, 3).itemView.performClick();
        Intent genre = started(home);
        assertEquals("sufi", genre.getStringExtra("genre_title"));

        GenreDetailsActivity details = open(GenreDetailsActivity.class, genre);
        RecyclerView songs = (RecyclerView) details.findViewById(R.id.resultsRecyclerView);
        // The genre holds a single song, s4. Its intent to the listen screen must carry the lyrics
        // already parsed.
        row(songs, 0).itemView.performClick();
        assertEquals(1, songs.getAdapter().getItemCount());
        Intent listen = started(details);
        assertEquals(ListenYoutubeActivity.class.getName(), listen.getComponent().getClassName());
        assertEquals("s4", listen.getStringExtra("song_id"));
        assertEquals("Rooh ki awaaz suno", ((LyricsData) listen.getSerializableExtra("lyricsObj")).getAllLyrics().get(0).getLineText());
    }

    @Test
    public void searchListsTheMatchingSongs() throws Exception {
        signedIn("Asha", "asha@example.com");
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        // Lets the toolbar menu inflate before the search item is run.
        shadowOf(getMainLooper()).idle();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search_menu, 0);
        SearchResultsActivity search = open(SearchResultsActivity.class, started(home));
        RecyclerView results = (RecyclerView) search.findViewById(R.id.searchResultsRecyclerView);
        await(() -> results.getAdapter() != null);
        // The results list starts empty, with an adapter but no rows, until a query is submitted.
        assertEquals(0, results.getAdapter().getItemCount());

        SearchView searchView = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.search_menu).getActionView();
        // Passing true submits the query. Matching ignores case, so "little star" finds s1 as well
        // as "ki" finds s3 and s4.
        searchView.setQuery("little star", true);
        await(() -> results.getAdapter().getItemCount() == 1);
        row(results, 0).itemView.performClick();
        Intent listen = started(search);
        assertEquals("s1", listen.getStringExtra("song_id"));
        searchView.setQuery("ki", true);
        await(() -> results.getAdapter().getItemCount() == 2);
        tapTwoRows(search, results, "s3", "s4");
        searchView.setQuery("no such song", true);
        await(() -> results.getAdapter().getItemCount() == 0);
    }

    @Test
    public void songListsShowTheCatalogueAndOpenTheListenScreen() throws Exception {
        signedIn("Asha", "asha@example.com");
        // Each row gives a screen and its ListView. All three lists are expected to show the same
        // four catalogue songs in the same order.
        Object[][] lists = {{FavouritesActivity.class, R.id.listViewFavourites}, {HistoryAcitivity.class, R.id.listViewHistory},
                {DownloadsActivity.class, R.id.listViewDownloads}};
        for (Object[] screen : lists) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<Activity>) screen[0], new Intent());
            ListView list = (ListView) activity.findViewById((Integer) screen[1]);
            await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
            // performItemClick with no view and row id 0 still calls the list's click listener for
            // position 1, which is s2.
            list.performItemClick(null, 1, 0);
            Intent listen = started(activity);
            assertEquals("s2", listen.getStringExtra("song_id"));
            assertEquals("Party All Night", listen.getStringExtra("song_title"));
            // The intent carries s2's lyrics already parsed, with two lines.
            assertEquals(2, ((LyricsData) listen.getSerializableExtra("lyricsObj")).getAllLyrics().size());
        }
    }

    @Test
    public void leaderboardsListScoresAndASongEntryPlaysItsMix() throws Exception {
        String regId = signedIn("Asha", "asha@example.com");
        // The s1 guide is uploaded as Asha's vocals, so both leaderboards have an entry to show.
        byte[] guide = Base64.decode(ApiClient.getKaraoke("s1", AppConfig.vocalType, app)[0], Base64.DEFAULT);
        ApiClient.uploadVocals("s1", regId, "05", "amateur", guide, app);
        HomeScreenActivity home = open(HomeScreenActivity.class, new Intent());
        choose(home, R.id.nav_leaderboard_button);
        ViewPager pager = (ViewPager) shown(home).getView().findViewById(R.id.viewpager);
        // The users list is taken from page 0, and its first row must be Asha.
        RecyclerView users = (RecyclerView) ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder leader = row(users, 0);
        assertEquals("Asha", ((TextView) leader.itemView.findViewById(R.id.leaderboard_username)).getText().toString());

        pager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        RecyclerView songs = null;
        // The pager does not keep its children in page order, so the songs list is taken to be the
        // one that isn't the users list.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i).findViewById(R.id.recyclerView);
            if (list != users) {
                songs = list;
            }
        }
        row(songs, 0).itemView.performClick();
        Intent play = started(home);
        assertEquals(RecordingPlayerActivity.class.getName(), play.getComponent().getClassName());

        RecordingPlayerActivity player = open(RecordingPlayerActivity.class, play);
        // Downloading the mix must report success and mark the player downloaded.
        player.findViewById(R.id.download_recording).performClick();
        awaitToast("Downloading mixed vocals is successful.");
        assertTrue(player.isDownloaded());
        // A second player opened from the same intent must play the downloaded local file through
        // a file URI instead of streaming it.
        RecordingPlayerActivity again = open(RecordingPlayerActivity.class, play);
        assertEquals("file://" + again.getFilePath(),
                shadowOf((android.widget.VideoView) again.findViewById(R.id.VideoView)).getVideoURIString());
    }

    @Test
    public void listenScreenCuesTheVideoOrPlaysTheCollabAndStartsAuditions() throws Exception {
        signedIn("Asha", "asha@example.com");
        // The listen screen checks these permissions before launching an audition, so they are
        // granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FavouritesActivity favourites = open(FavouritesActivity.class, new Intent());
        ListView list = (ListView) favourites.findViewById(R.id.listViewFavourites);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        list.performItemClick(null, 0, 0);
        ListenYoutubeActivity solo = open(ListenYoutubeActivity.class, started(favourites));
        // A solo song is cued on the YouTube view by its video id, and the lyrics list shows its
        // two lines.
        assertEquals("yt_twinkle", ((YouTubePlayerView) solo.findViewById(R.id.youtube_view)).getVideoId());
        assertEquals(2, ((ListView) solo.findViewById(R.id.lyrics_list)).getAdapter().getCount());
        solo.findViewById(R.id.buttonLaunchAudition).performClick();
        Intent audition = started(solo);
        assertEquals(StartAuditionActivityNew.class.getName(), audition.getComponent().getClassName());
        assertEquals("s1", audition.getStringExtra("song_id"));

        DownloadsActivity downloads = open(DownloadsActivity.class, new Intent());
        ListView downloadList = (ListView) downloads.findViewById(R.id.listViewDownloads);
        await(() -> downloadList.getAdapter() != null && downloadList.getAdapter().getCount() == 4);
        // Position 1 in Downloads is s2, the collab song. Its listen screen plays the collab video
        // instead of YouTube.
        downloadList.performItemClick(null, 1, 0);
        Intent collabIntent = started(downloads);
        // ShadowMediaPlayer finds media info by data source, that is URI plus headers. These
        // headers must therefore be the ones the screen passes, or the player would fail to
        // prepare.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Ranges", "bytes");
        headers.put("Status", "206");
        headers.put("Cache-control", "no-cache");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(service.url() + "/collabVideo/s2.mp4"), headers),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ListenYoutubeActivity collab = open(ListenYoutubeActivity.class, collabIntent);
        assertEquals(View.GONE, collab.findViewById(R.id.youtube_view).getVisibility());
        // No real surface is ever created under Robolectric, so the callback is invoked by hand to
        // start playback.
        collab.surfaceCreated(null);
        await(collab::isPlaying);
        collab.findViewById(R.id.buttonLaunchCollab).performClick();
        assertEquals(AuditionActivity.class.getName(), started(collab).getComponent().getClassName());
    }
}
