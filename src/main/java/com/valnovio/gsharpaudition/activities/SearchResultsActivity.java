/*
 * Runs searches and lists the results. onCreate searches for the text passed in the "result"
 * intent extra, and the action-bar SearchView then searches again on every submit and every text
 * change. Each request is a FeedbackIdTask with the stored GIS id and offset 0. Its JSON reply is
 * mapped with Jackson into SearchResults, which replaces the list's adapter, so whichever reply
 * arrives last decides what is shown. Closing the search view finishes the activity.
 */
package com.valnovio.gsharpaudition.activities;

import android.app.SearchManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.adapters.SearchResultAdapter;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.models.SearchResults;
import com.valnovio.gsharpaudition.tasks.FeedbackIdTask;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import java.io.IOException;

import org.json.JSONObject;

public class SearchResultsActivity extends AppCompatActivity {
    String logTag = "SearchResultActivity";
    String query;
    /**
     * Sent with every request and never changed in this class, so every search uses offset 0.
     */
    int offset = 0;
    String regId;
    public RecyclerView recyclerView;
    /**
     * Configured in onCreate to ignore JSON fields that SearchResults does not declare, so extra
     * fields in a reply do not make the mapping fail.
     */
    public ObjectMapper mapper;
    /**
     * Replaced by each reply; showResults builds its adapter from whatever value is current.
     */
    SearchResults searchResults;
    SearchResultAdapter adapter;
    EditText searchEditText;
    String lastQuery = null;


    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        Log.i(logTag, "on Create");
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The first query comes from the launching intent's "result" extra and is null if the
        // caller did not set it.
        query = getIntent().getStringExtra("result");
        recyclerView = (RecyclerView) findViewById(R.id.searchResultsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        regId = PrefsManager.getInstance(this).getGisID();
        Log.i(logTag,"Reg id :- "+regId);
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        FeedbackIdTask searchRequest = new FeedbackIdTask(this, regId, query, offset, new JsonCallback() {
            @Override
            public void onJson(JSONObject json) {
                try {
                    // A reply that does not map to SearchResults throws IOException (Jackson's
                    // exceptions extend it) and is only printed, leaving the previous list in
                    // place.
                    searchResults = mapper.readValue(json.toString(), SearchResults.class);
                    // Pretty-prints the mapped result only for the log.
                    String result = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(searchResults);
                    Log.i(logTag, "results : " + result);
                    showResults();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        searchRequest.runIfOnline();


    }

    public void showResults(){
        Log.i(logTag,"set adapter has been called");
        // A new adapter is made for each reply rather than updating the old one, so the list
        // resets to the new results.
        adapter = new SearchResultAdapter(SearchResultsActivity.this, searchResults);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.i(logTag, "on Create Option Menu");
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_result_activity_menu, menu);


        MenuItem searchMenuItem = menu.findItem(R.id.search_menu);
        if (searchMenuItem != null) {


            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            // Integer.MAX_VALUE lifts SearchView's default width cap so the field can span the
            // action bar.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // Configure the search info and add any event listeners

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Closing the search view ends the whole activity; returning false leaves SearchView's
            // own close handling in place.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    SearchResultsActivity.this.finish();
                    return false;
                }
            });
            searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
            searchEditText.setWidth(1000);
            searchEditText.setHint("Search");
            searchEditText.setBackgroundColor(Color.WHITE);

            final View searchPlate = searchView.findViewById(R.id.search_plate);
            // The search plate behind the field is made transparent, so only the white field
            // shows.
            searchPlate.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));

            // Opening the view expanded puts the field in edit mode as soon as the menu appears.
            searchView.performClick();
            searchView.setIconified(false);

            SearchManager searchManager = (SearchManager) getApplicationContext().getSystemService(SEARCH_SERVICE);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    FeedbackIdTask searchRequest = new FeedbackIdTask(SearchResultsActivity.this, regId, query, offset, new JsonCallback() {
                        @Override
                        public void onJson(JSONObject json) {
                            try {
                                searchResults = mapper.readValue(json.toString(), SearchResults.class);
                                String result = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(searchResults);
                                Log.i(logTag, "results : " + result);
                                showResults();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    searchRequest.runIfOnline();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // A request goes out on every text change, each with its own callback; replies
                    // are applied in the order they arrive, not the order they were typed.
                    FeedbackIdTask searchRequest = new FeedbackIdTask(SearchResultsActivity.this, regId, newText, offset, new JsonCallback() {
                        @Override
                        public void onJson(JSONObject json) {
                            try {
                                searchResults = mapper.readValue(json.toString(), SearchResults.class);
                                String result = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(searchResults);
                                Log.i(logTag, "results : " + result);
                                showResults();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    searchRequest.runIfOnline();
                    return true;
                }
            });

            // Links the view to this activity's searchable configuration through SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        return true;
    }
}
