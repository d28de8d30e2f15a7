/*
 * Shows the featured tab: a three-page banner carousel with page dots, then one titled,
 * horizontally scrolling row of songs for each language pack fetched from the server. onCreate
 * registers a connectivity receiver and a recording receiver, hands matching callbacks to the
 * GSharpApplication instance, and starts a ProfileTask whose JsonCallback parses the reply and
 * builds the rows. onDestroy undoes those registrations. The featuredLoaded flag ties the parts
 * together: a successful parse sets it, a new view clears it and fetches again, and a reconnect
 * fetches again while it is still false. Connection and recording snackbars are anchored to
 * rootLayout, which onCreateView assigns.
 */
package com.valnovio.gsharpaudition.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.activities.SongByLanguageActivity;
import com.valnovio.gsharpaudition.adapters.FeaturedCardAdapter;
import com.valnovio.gsharpaudition.callbacks.FlagCallback;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.callbacks.StateCallback;
import com.valnovio.gsharpaudition.models.FeaturedList;
import com.valnovio.gsharpaudition.models.SongInfo;
import com.valnovio.gsharpaudition.models.SongPack;
import com.valnovio.gsharpaudition.receivers.NetworkStateReceiver;
import com.valnovio.gsharpaudition.receivers.RecordingMixingCompletedReceiver;
import com.valnovio.gsharpaudition.tasks.ProfileTask;
import com.valnovio.gsharpaudition.utils.CrashHandler;
import com.valnovio.gsharpaudition.utils.GSharpApplication;
import com.valnovio.gsharpaudition.utils.PrefsManager;
import com.valnovio.gsharpaudition.utils.SongList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeaturedFragment extends Fragment {

    public SongList songList;
    CrashHandler crashHandler;

    /**
     * Holds the packs from the latest successful reply, each with its songs already reordered;
     * every parse replaces this list rather than merging into it.
     */
    List<SongPack> featuredCategories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initViews needs the freshly inflated view, so the carousel and its dots are built first;
        // the language rows arrive later through featuredCallback.
        View rootView = inflater.inflate(R.layout.featured_tab_fragment, container, false);
        initViews(rootView);

        // The callback adds one row per language into this container, so a reply has to land after
        // this assignment for its rows to have somewhere to go.
        featuredSongsContainer = (LinearLayout) rootView.findViewById(R.id.featured_songs_layout);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutRoot);
        // A view made again for a fragment that already loaded its rows starts empty, so the rows
        // are fetched again for it.
        if (featuredLoaded) {
            featuredLoaded = false;
            fetchFeaturedAgain();
        }

        return rootView;
    }

    //--------------------net connected listener
    private BroadcastReceiver networkReceiver;

    /**
     * The long snackbar is anchored to rootLayout, so onCreateView must have run. Its text view is
     * found through the support library's snackbar_text id and recoloured: white when connected,
     * red when disconnected.
     */
    private void showConnectionSnackbar(boolean isConnected) {

        String message;
        int color;
        if (isConnected) {
            message = "Connected to Internet";
            color = Color.WHITE;
        } else {
            message = "Sorry! Not connected to internet";
            color = Color.RED;
        }
        Snackbar snackbar = Snackbar
                .make(rootLayout, message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }

    /**
     * Becomes true only after a reply has been parsed and logged without error. onCreateView sets
     * it back to false when it builds a new view, and while it is false each reconnect triggers
     * another fetch.
     */
    boolean featuredLoaded = false;

    LinearLayout rootLayout;
    LinearLayout featuredSongsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        songList = new SongList();

        crashHandler = new CrashHandler(getActivity());
        crashHandler.checkActivity();

        // The receiver is registered on the fragment's context here and unregistered in onDestroy,
        // so it stays active for the fragment's whole life, not only while it is visible.
        networkReceiver = new NetworkStateReceiver();
        //checks for connectivity state changes
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(networkReceiver, intentFilter);

        // The listener is also stored in networkListener so that onDestroy can pass this same
        // instance to clearListeners.
        GSharpApplication.getInstance().setNetworkStateListener(networkListener = new FlagCallback() {
            @Override
            public void onFlag(boolean isConnected) {

                //updates the snack bar
                showConnectionSnackbar(isConnected);
                //retries loading the featured songs once the connection is back
                if (!featuredLoaded && isConnected) {
                    // featuredCallback is assigned further down in onCreate, so this line relies on
                    // the callback firing only after onCreate has finished.
                    fetchFeaturedAgain();
                }
            }
        });

        // Registered for broadcasts with the custom action string below and, like the network
        // receiver, unregistered in onDestroy.
        recordingReceiver = new RecordingMixingCompletedReceiver();
        IntentFilter intentFilterRecording = new IntentFilter("com.valnovio.CUSTOM_INTENT");
        getContext().registerReceiver(recordingReceiver, intentFilterRecording);

        GSharpApplication.getInstance().setRecordingMixingCompletedListener(mixingListener = new StateCallback() {
            @Override
            public void onState(boolean isDone) {
                Log.i("recordMixingDone", "recordMixingDone into receiver");

                // A false state is only logged; the saved-recording snackbar appears only when the
                // mix is done.
                if (isDone) {
                    Log.i("recordMixingDone", "recordMixingDone into receiver when true");
                    Snackbar snackbar = Snackbar.make(rootLayout, "Your recording is saved successfully", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });

        // The gisID is read once here for the first fetch, while fetchFeaturedAgain reads it from
        // PrefsManager each time it runs. The callback is kept in featuredCallback so that later
        // fetches can reuse it, and featuredFetcher holds the current task.
        String gisID = PrefsManager.getInstance(getContext()).getGisID();

        //fetches the featured songs from the server
        featuredFetcher =
                new ProfileTask(getActivity(), gisID, featuredCallback = new JsonCallback() {

                    // Parses the reply, then for each pack reorders the songs, inflates a row,
                    // sets the row's heading and header click, and gives the row a horizontal list
                    // with its own adapter.
                    @Override
                    public void onJson(JSONObject json) {
                        // A reply that lands after the user has left the screen has no screen to show in.
                        if (getActivity() == null) {
                            return;
                        }

                        Log.i("MY_FEATURED", json.toString());

                        //using Object mapper to deserialize json data to the featured list object
                        objectMapper = new ObjectMapper();
                        //sets config to ignore properties with no pojo mapping
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // readValue and the pretty print both run before featuredLoaded is set. If
                        // either one throws, the catch below only prints the error, the flag stays
                        // false, and the next reconnect retries the fetch.
                        try {
                            FeaturedList featuredSongs = objectMapper.readValue(json.toString(), FeaturedList.class);
                            //Logging server data for debug
                            Log.i("MY_FEATURED_PRETTY", objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(featuredSongs));
                            featuredLoaded = true;
                            /*
                             *getting the list of song packs, each holding the songs of one language
                             */
                            featuredCategories = featuredSongs.getfeatured();
                            for (SongPack songPack : featuredCategories) {

                                List<SongInfo> songInfo = songPack.getsongs();

                                //songs with a collab video come first, then the rest
                                List<SongInfo> newList = new ArrayList<>();
                                // The two passes keep each group in server order. For example, A
                                // (no video), B (video), C (no video), D (video) become B, D, A,
                                // C.
                                for (int i = 0; i < songInfo.size(); i++) {
                                    SongInfo info = songInfo.get(i);
                                    if (!info.collabVideoPath.isEmpty()) {
                                        newList.add(info);
                                    }
                                }
                                for (int i = 0; i < songInfo.size(); i++) {
                                    SongInfo info = songInfo.get(i);
                                    if (info.collabVideoPath.isEmpty()) {
                                        newList.add(info);
                                    }
                                }
                                // newList is a separate list, so clearing the pack's old list
                                // before swapping the new one in leaves the reordered songs
                                // intact; the adapter and the header click both see the new order.
                                songPack.getsongs().clear();
                                songPack.setsongs(newList);

                                // The row is inflated with no parent, so the layout parameters on
                                // its XML root are not applied; addView then gives it the
                                // container's default parameters.
                                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View inflatedLayout = inflater.inflate(R.layout.featured_songs_by_language, null);
                                featuredSongsContainer.addView(inflatedLayout);

                                TextView languageHeading = (TextView) inflatedLayout.findViewById(R.id.featured_songs_language);
                                // The heading is TOP followed by the pack's language in upper
                                // case. For example, a language of english gives TOP ENGLISH.
                                languageHeading.setText("TOP " + songPack.getLanguage().toUpperCase());
                                RelativeLayout headerLayout = (RelativeLayout) inflatedLayout.findViewById(R.id.language_top_bar_layout);

                                // Tapping the header opens SongByLanguageActivity and passes the
                                // whole pack, with its reordered songs, under the songs extra.
                                // Each row's listener captures its own songPack from the loop.
                                headerLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), SongByLanguageActivity.class);
                                        intent.putExtra("songs", songPack);
                                        startActivity(intent);
                                    }
                                });
                                RecyclerView featuredSongForLanguage = (RecyclerView) inflatedLayout.findViewById(R.id.recyclerView);

                                // Each language gets its own horizontal LinearLayoutManager and
                                // FeaturedCardAdapter, because a layout manager can be attached to
                                // only one RecyclerView.
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

                                featuredSongForLanguage.setLayoutManager(layoutManager);
                                FeaturedCardAdapter featuredCardAdapter = new FeaturedCardAdapter(getActivity(), songPack);
                                featuredSongForLanguage.setAdapter(featuredCardAdapter);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
        featuredFetcher.runIfOnline();

        super.onCreate(savedInstanceState);
    }

    /**
     * Replaced by a new mapper each time a reply arrives.
     */
    private ObjectMapper objectMapper;
    RecordingMixingCompletedReceiver recordingReceiver;
    /**
     * Holds the latest task; fetchFeaturedAgain replaces it with a new one for each retry.
     */
    private ProfileTask featuredFetcher;
    private JsonCallback featuredCallback;
    /**
     * These two fields hold the exact listener instances given to GSharpApplication, which
     * onDestroy passes to clearListeners.
     */
    private FlagCallback networkListener;
    private StateCallback mixingListener;

    // A task runs only once, so each fetch after the first is a fresh one with the same callback.
    private void fetchFeaturedAgain() {
        featuredFetcher = new ProfileTask(getActivity(), PrefsManager.getInstance(getContext()).getGisID(), featuredCallback);
        featuredFetcher.runIfOnline();
    }

    /**
     * Undoes everything onCreate registered: the two broadcast receivers, each registered once,
     * and the two application listeners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(networkReceiver);
        getContext().unregisterReceiver(recordingReceiver);
        GSharpApplication.getInstance().clearListeners(networkListener, mixingListener);
    }

    private RelativeLayout carouselLayout;
    private FeaturedCarouselAdapter carouselAdapter;
    private ViewPager carouselPager;
    /**
     * Set from the adapter's count just before pageDots is sized, so the array has one dot per
     * page; onPageSelected indexes the dots by page position on that basis.
     */
    private int pageCount;
    private TextView[] pageDots;

    /**
     * The order matters: bindViews finds the pager, the adapter step needs that pager, and the
     * dots step reads the page count from the adapter.
     */
    public void initViews(View view) {
        bindViews(view);
        setViewPagerItemsWithAdapter(view);
        setUiPageViewController(view);
    }

    private void bindViews(View view) {
        carouselPager = (ViewPager) view.findViewById(R.id.featured_view_pager);
        carouselLayout = (RelativeLayout) view.findViewById(R.id.featuredCarousel);
    }

    //adds one dot per carousel page, the first one highlighted
    private void setUiPageViewController(View view) {
        // pageDots[0] must exist, which holds as long as the adapter reports at least one page; it
        // is built with 3.
        LinearLayout dotsContainer = (LinearLayout) view.findViewById(R.id.featured_viewPagerCountDots);
        pageCount = carouselAdapter.getCount();
        pageDots = new TextView[pageCount];

        for (int i = 0; i < pageCount; i++) {
            pageDots[i] = new TextView(view.getContext());
            pageDots[i].setText(Html.fromHtml("&#8226;"));
            pageDots[i].setTextSize(35f);
            pageDots[i].setShadowLayer(3, -1, -1, 0xFF666666);
            pageDots[i].setTextColor(getResources().getColor(android.R.color.white));
            dotsContainer.addView(pageDots[i]);
        }
        pageDots[0].setTextColor(getResources().getColor(R.color.carousel_blue_text));

    }


    public void setViewPagerItemsWithAdapter(View view) {
        // Three pages, matching the three banners that instantiateItem switches between. A larger
        // count would give pages that take none of the visibility branches.
        carouselAdapter = new FeaturedCarouselAdapter(3, view.getContext());
        carouselPager.setAdapter(carouselAdapter);
        carouselPager.setCurrentItem(0);
        carouselPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Only page selection matters here. Every dot is reset to white and then the selected page's
     * dot gets the highlight colour; selecting page 2 leaves dots 0 and 1 white.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < pageCount; i++) {
                pageDots[i].setTextColor(getResources().getColor(android.R.color.white));
            }
            pageDots[position].setTextColor(getResources().getColor(R.color.carousel_blue_text));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Each page view is its own key: instantiateItem adds the inflated view to the pager and
     * returns it, isViewFromObject compares by identity, and destroyItem removes the same view.
     */
    public class FeaturedCarouselAdapter extends PagerAdapter {

        int pageCount = 3;
        private Context context;

        public FeaturedCarouselAdapter(int pageCount, Context context) {
            this.pageCount = pageCount;
            this.context = context;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private LayoutInflater inflater;

        //each page shows only the banner matching its position
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The inflater is fetched from the stored context on every call. A position outside 0
            // to 2 skips every branch, so the banners keep the visibility set in the layout.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.view_pager_item, container, false);
            ImageView image1 = (ImageView) view.findViewById(R.id.banner1);
            ImageView image2 = (ImageView) view.findViewById(R.id.banner2);
            ImageView image3 = (ImageView) view.findViewById(R.id.banner3);

            if (position == 0) {
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
            } else if (position == 1) {
                image1.setVisibility(View.GONE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.GONE);
            } else if (position == 2) {
                image1.setVisibility(View.GONE);
                image2.setVisibility(View.GONE);
                image3.setVisibility(View.VISIBLE);
            }

            // PagerAdapter leaves adding page views to the adapter, so the view is added to the
            // pager here before it is returned as the key.
            ViewPager vp = (ViewPager) container;
            vp.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            ViewPager vp = (ViewPager) container;
            vp.removeView(view);
        }

    }

    /**
     * onResume and onPause only call Fragment's versions; the receivers and listeners stay active
     * from onCreate to onDestroy instead.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
