/*
 * Shows the song leaderboard as a vertical list. Each onCreateView builds the list and starts a
 * ResultTask for the song results of the stored gisID. When the JSON reply arrives, Jackson maps
 * it to a LeaderboardList, which is wrapped in a RecordingLeaderboardAdapter and set on the list.
 * Until then the list has a layout manager but no adapter, so it shows nothing.
 */
package com.valnovio.gsharpaudition.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.adapters.RecordingLeaderboardAdapter;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.models.LeaderboardList;
import com.valnovio.gsharpaudition.tasks.ResultTask;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import java.io.IOException;

import org.json.JSONObject;

public class ScoreLeaderboardFragment extends Fragment {

    private View rootView;

    private RecyclerView recyclerView;

    /**
     * Null until the first successful reply, then replaced by a new adapter on every later one.
     */
    public RecordingLeaderboardAdapter scoreAdapter;

    private ObjectMapper objectMapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_score_leaderboard, container, false);

        // The mapper has to exist before the fetch, because the callback uses it. As in
        // FeaturedFragment, unknown JSON fields are ignored.
        objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // The gisID is read fresh each time the view is created, and each new view starts a fetch
        // of its own.
        String gisID = PrefsManager.getInstance(getContext()).getGisID();

        //fetches the song leaderboard and shows it in the list
        ResultTask scoreFetcher = new ResultTask(getActivity(), gisID, "song", new JsonCallback() {
            @Override
            public void onJson(JSONObject json) {
                // A reply that lands after the user has left the screen has no screen to show in.
                if (getActivity() == null) {
                    return;
                }

                // If parsing fails, the error is only printed and the list keeps no adapter.
                try {
                    LeaderboardList leaderboardList = objectMapper.readValue(json.toString(), LeaderboardList.class);
                    scoreAdapter = new RecordingLeaderboardAdapter(getActivity(), leaderboardList);
                    recyclerView.setAdapter(scoreAdapter);
                    // The log comes after the adapter is set, so a pretty-print failure reaches
                    // the catch without undoing the list.
                    Log.i("MY_LEADERS", objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(leaderboardList));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Started at the end of onCreateView, once recyclerView has its layout manager, because
        // the callback sets the adapter on it.
        scoreFetcher.runIfOnline();

        return rootView;
    }
}
