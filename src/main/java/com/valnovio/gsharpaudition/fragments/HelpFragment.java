/*
 * Fragment that shows the static help layout.
 */
package com.valnovio.gsharpaudition.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnovio.gsharpaudition.R;

/**
 * Shows the static help layout. It keeps no state and loads no data.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // false leaves adding the view to the fragment machinery, so the inflater does not attach
        // it to the container itself.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
