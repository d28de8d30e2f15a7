/*
 * Shows the leaderboard as two tabs, Users and Songs, backed by LeaderboardFragment2 and
 * ScoreLeaderboardFragment. It reuses the select-song layout, which supplies the pager and the tab
 * strip, and nests the tab fragments under its child fragment manager.
 */
package com.valnovio.gsharpaudition.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.adapters.TabPagerAdapter;

public class LeaderboardFragment extends Fragment {

    private View rootView;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_select_song, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The adapter is set before setupWithViewPager so that the tab strip can build its tabs
        // from it.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the tab fragments to this fragment's lifecycle instead
        // of the activity's.
        TabPagerAdapter adapter =
                new TabPagerAdapter(getChildFragmentManager());

        adapter.addFragment(new LeaderboardFragment2(), "Users");

        adapter.addFragment(new ScoreLeaderboardFragment(), "Songs");

        viewPager.setAdapter(adapter);
    }
}
