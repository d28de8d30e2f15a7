package com.valnovio.gsharpaudition.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to set adapter for tab pager
 *
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fields
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Kept parallel to fragments, so index i of both lists belongs to the same tab.
     */
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Get fragment at a position
     * @param position
     * @return Fragment
     */
    @Override
    public Fragment getItem(int position) {
        // Returns the fragment added in the position-th call to addFragment.
        return fragments.get(position);
    }

    /**
     * Get fragment count in the pager
     * @return integer
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Method to add a fragment
     * @param fragment
     * @param title
     */
    public void addFragment(Fragment fragment, String title) {
        // Both lists grow together here, and only here, which keeps their indexes aligned.
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * Method to get tab title
     * @param position
     * @return CharSequence
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Relies on titles and fragments having equal length.
        return titles.get(position);
    }
}
