/*
 * Fills a two-column grid with leaderboard entries for the stored user. When the view is created
 * it sets up the grid, reads the saved gisID and starts a ResultTask with kind "user". When JSON
 * arrives, Jackson maps it into a LeaderboardResult and a new UserLeaderboardAdapter is installed.
 * The view is returned at once and stays empty until that callback runs.
 */
package com.valnovio.gsharpaudition.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.adapters.UserLeaderboardAdapter;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.models.LeaderboardResult;
import com.valnovio.gsharpaudition.tasks.ResultTask;
import com.valnovio.gsharpaudition.utils.AppUtils;
import com.valnovio.gsharpaudition.utils.GridSpacingItemDecoration;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import java.io.IOException;

import org.json.JSONObject;

public class LeaderboardFragment2 extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Held as a field so the callback can reuse it. It is configured before the task starts, so it
     * is ready whenever the reply lands.
     */
    private ObjectMapper mapper;
    /**
     * Replaced with a fresh adapter on every successful reply rather than updated in place.
     */
    private UserLeaderboardAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_leaderboard, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The span count of 2 here must match the first argument of GridSpacingItemDecoration
        // below, or the spacing math and the columns disagree.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // The 15 dp gap is converted to pixels for the current screen density before it is handed
        // to the decoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, AppUtils.dpToPx(getActivity(), 15.0F), true));
        recyclerView.setLayoutManager(layoutManager);
        mapper = new ObjectMapper();
        // Lets replies that carry fields LeaderboardResult lacks still map, instead of throwing
        // and leaving the grid empty.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        String gisID = PrefsManager.getInstance(getContext()).getGisID();
        ResultTask task = new ResultTask(getActivity(), gisID, "user", new JsonCallback() {
            @Override
            public void onJson(JSONObject jsonObject) {
                // A reply that lands after the user has left the screen has no screen to show in.
                if (getActivity() == null) {
                    return;
                }
                LeaderboardResult result = null;
                try {
                    // The JSONObject is turned back into text so that Jackson can parse it. A
                    // parse failure jumps to the catch, so any adapter set earlier stays in place.
                    result = mapper.readValue(jsonObject.toString(), LeaderboardResult.class);
                    adapter = new UserLeaderboardAdapter(getActivity(), result);
                    recyclerView.setAdapter(adapter);
                    // writeValueAsString can also throw, but its exception is an IOException, so
                    // the same catch covers it; by then the adapter is already set.
                    Log.i("MY_LEADERS", mapper.writerWithDefaultPrettyPrinter().writeValueAsString(result));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs only after the callback is wired, so no reply can arrive before there is a handler
        // for it.
        task.runIfOnline();

        return rootView;
    }
}
