package com.valnovio.gsharpaudition.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.adapters.GenreAdapter;

import java.util.ArrayList;

/*This fragment shows all the genres as a two-column grid of cards,
each card with the genre name and its images*/
public class GenresFragment extends Fragment {

    /**
     * The inflated view is kept so that onResume can find the grid after onCreateView has
     * returned.
     */
    View rootView;
    //gives access to the recyclerview(the actual list)
    private RecyclerView genresView;
    //drawable ids of the front images of the genre cards
    ArrayList<Integer> newImageIds = new ArrayList<>();
    //drawable ids of the back images of the genre cards
    ArrayList<Integer> backImageIds = new ArrayList<>();

    //inflate the layout of the fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        return rootView;
    }

    //executes after onCreateView has finished executing
    @Override
    public void onResume() {
        super.onResume();

        //getting the recyclerview from the inflated fragment
        genresView = (RecyclerView) rootView.findViewById(R.id.recyclerView_genres);
        //setting a gridLayoutManager with 2 columns
        GridLayoutManager genresLayoutManager = new GridLayoutManager(getActivity(), 2);
        //setting layout to the recyclerview
        genresView.setLayoutManager(genresLayoutManager);

        // The three lists are matched by position. Entry i of genreNames, newImageIds and
        // backImageIds describe the same card, so a genre must go at the same index in all three.
        ArrayList<String> genreNames = new ArrayList<String>();
        genreNames.add("ROMANTIC");
        genreNames.add("EVERGREEN");
        genreNames.add("SOULFUL");
        genreNames.add("SUFI");
        genreNames.add("PARTY");
        genreNames.add("ENGLISH");
        genreNames.add("BENGALI");
        genreNames.add("KANNADA");

        // The id lists are fields, so a second onResume starts them again.
        newImageIds.clear();
        backImageIds.clear();
        newImageIds.add(R.drawable.romantic_new);
        newImageIds.add(R.drawable.evergreen_new);
        newImageIds.add(R.drawable.soulful_new);
        newImageIds.add(R.drawable.sufi_new);
        newImageIds.add(R.drawable.party_new);
        newImageIds.add(R.drawable.english_new);
        newImageIds.add(R.drawable.bengali_new);
        newImageIds.add(R.drawable.kannada_new);

        backImageIds.add(R.drawable.romantic_back);
        backImageIds.add(R.drawable.evergreen_back);
        backImageIds.add(R.drawable.soulful_back);
        backImageIds.add(R.drawable.sufi_back);
        backImageIds.add(R.drawable.party_back);
        backImageIds.add(R.drawable.english_back);
        // Bengali uses the bengali2_back drawable. It stays at index 6, which lines up with
        // BENGALI in genreNames.
        backImageIds.add(R.drawable.bengali2_back);
        backImageIds.add(R.drawable.kannada_back);

        //setting adapter of the Recyclerview with the local adapter
        GenreAdapter genreAdapter = new GenreAdapter(getActivity(), genreNames, newImageIds, backImageIds);
        // The adapter is created only after all three lists have been filled.
        genresView.setAdapter(genreAdapter);
    }
}
