/*
 * Builds the home screen: four tiles wired to the host activity and a three-page banner carousel
 * with a row of page dots. The auditions and standings tiles ask HomeScreenActivity to show
 * SelectSongFragment or LeaderboardFragment, while the learn and contact-musician tiles only show
 * a toast. The carousel works like the one in FeaturedFragment: initViews binds the pager, gives
 * it a HomeCarouselAdapter, then builds one dot per page, and the page-change listener moves the
 * highlight on each swipe.
 */
package com.valnovio.gsharpaudition.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.activities.HomeScreenActivity;

public class HomeFragment extends Fragment {

    /**
     * The carousel helpers find their views through this field rather than through a parameter, so
     * it must be assigned before initViews runs.
     */
    View homeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        homeView =  inflater.inflate(R.layout.content_home_screen, container, false);
        // The cast requires the host to be HomeScreenActivity, whose showFragment method and
        // public navigationView field are used below; it is final so the click listeners can
        // capture it.
        final HomeScreenActivity activity = (HomeScreenActivity) getActivity();

        LinearLayout layoutAuditions = (LinearLayout) homeView.findViewById(R.id.layoutAuditions);
        layoutAuditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides switching fragments, the auditions tile checks the matching drawer item;
                // the standings tile below switches fragments without touching the menu.
                activity.showFragment(new SelectSongFragment(), "Select Song");
                activity.navigationView.getMenu().findItem(R.id.nav_audition_button).setChecked(true);
            }
        });

        LinearLayout layoutLearn = (LinearLayout) homeView.findViewById(R.id.layoutLearn);
        layoutLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows a long toast and opens no screen; the contact-musician tile behaves
                // the same way.
                Toast.makeText(activity, "Feature will be available soon!!", Toast.LENGTH_LONG).show();
            }
        });

        LinearLayout layoutStandings = (LinearLayout) homeView.findViewById(R.id.layoutStandings);
        layoutStandings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(new LeaderboardFragment(), "Leaderboard");
            }
        });

        LinearLayout layoutContactMusician = (LinearLayout) homeView.findViewById(R.id.layoutContactMusician);
        layoutContactMusician.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "Feature will be available soon!!", Toast.LENGTH_LONG).show();
            }
        });

        initViews();

        return homeView;
    }

    private ViewPager carouselPager;
    private RelativeLayout carouselLayout;
    private LinearLayout dotsContainer;
    private TextView[] pageDots;
    private HomeCarouselAdapter carouselAdapter;
    private int pageCount;

    /**
     * The order matters: bindViews sets carouselPager, setupCarousel needs that pager, and
     * createDots reads the page count from the adapter that setupCarousel made.
     */
    public void initViews() {
        bindViews();
        setupCarousel();
        createDots();
    }

    private void bindViews() {
        carouselPager = (ViewPager) homeView.findViewById(R.id.featured_view_pager);
        carouselLayout = (RelativeLayout) homeView.findViewById(R.id.carousel);
    }

    //adds one dot per carousel page, the first one highlighted
    private void createDots() {
        // These dots are 40sp, larger than the 35sp dots in FeaturedFragment. pageDots[0] needs at
        // least one page, which holds for the 3 passed to the adapter.
        dotsContainer = (LinearLayout) homeView.findViewById(R.id.viewPagerCountDots);
        pageCount = carouselAdapter.getCount();

        pageDots = new TextView[pageCount];

        for (int i = 0; i < pageCount; i++) {
            pageDots[i] = new TextView(getActivity());
            pageDots[i].setText(Html.fromHtml("&#8226;"));
            pageDots[i].setTextSize(40f);
            pageDots[i].setShadowLayer(3, -1, -1, 0xFF666666);
            pageDots[i].setTextColor(getResources().getColor(android.R.color.white));
            dotsContainer.addView(pageDots[i]);
        }
        pageDots[0].setTextColor(getResources().getColor(R.color.carousel_blue_text));
    }

    /**
     * Three pages, one per banner image; the listener keeps the dots in step with swipes.
     */
    public void setupCarousel() {
        carouselAdapter = new HomeCarouselAdapter(3);
        carouselPager.setAdapter(carouselAdapter);
        carouselPager.setCurrentItem(0);
        carouselPager.setOnPageChangeListener(pageChangeListener);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Resets every dot to white and then highlights the selected one. With three pages,
        // selecting page 1 lights only the middle dot.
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
     * Unlike the adapter in FeaturedFragment, it keeps no context and calls getActivity() for its
     * inflater, so the fragment must be attached while pages are being created.
     */
    public class HomeCarouselAdapter extends PagerAdapter {
        int pageCount = 3;

        public HomeCarouselAdapter(int pageCount) {
            this.pageCount = pageCount;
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
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.view_pager_item, container, false);
            ImageView image1 = (ImageView) view.findViewById(R.id.banner1);
            ImageView image2 = (ImageView) view.findViewById(R.id.banner2);
            ImageView image3 = (ImageView) view.findViewById(R.id.banner3);

            if (position == 0) {
                image1.setVisibility(View.VISIBLE);
                image2.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
            }else if (position == 1) {
                image1.setVisibility(View.GONE);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.GONE);
            }else if (position == 2) {
                image1.setVisibility(View.GONE);
                image2.setVisibility(View.GONE);
                image3.setVisibility(View.VISIBLE);
            }

            // The page is added to the pager here and returned as its own key; destroyItem removes
            // that same view, which isViewFromObject matches by identity.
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
}
