/*
 * Hosts the song picker as two tabs, FEATURED and CATEGORIES, which show FeaturedFragment and
 * GenresFragment in a pager under the child fragment manager. It also adds a search item to the
 * options menu that opens SearchResultsActivity.
 */
package com.valnovio.gsharpaudition.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.activities.SearchResultsActivity;
import com.valnovio.gsharpaudition.adapters.TabPagerAdapter;

public class SelectSongFragment extends Fragment {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_select_song, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu for this fragment, so
        // the search item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.select_song_screen_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // The click listener is set again each time the menu is prepared and replaces the previous
        // one on the same item. Returning false leaves the click unconsumed, so normal menu
        // handling still runs after the search activity starts.
        menu.findItem(R.id.search_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
                startActivity(intent);
                return false;
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter =
                new TabPagerAdapter(getChildFragmentManager());

        // FEATURED is added first, so it is the tab shown when the pager opens.
        adapter.addFragment(new FeaturedFragment(), "FEATURED");

        adapter.addFragment(new GenresFragment(), "CATEGORIES");

        viewPager.setAdapter(adapter);
    }
}
