/*
 * Shows the songs of one genre, named by the genre_title extra, in a vertical RecyclerView.
 * onCreate sets the heading, then starts a FeedbackTask with the stored gisID and the genre title.
 * Its callback maps the JSON reply onto SearchResults with Jackson, then either shows a toast for
 * an empty result or calls showResults, which binds a GenreItemResultsAdapter to the parsed
 * results. The mapper is kept in a field so the callback can use it.
 */
package com.valnovio.gsharpaudition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.adapters.GenreItemResultsAdapter;
import com.valnovio.gsharpaudition.callbacks.JsonCallback;
import com.valnovio.gsharpaudition.models.SearchResults;
import com.valnovio.gsharpaudition.tasks.FeedbackTask;
import com.valnovio.gsharpaudition.tasks.NetworkTask;
import com.valnovio.gsharpaudition.utils.PrefsManager;
import com.valnovio.gsharpaudition.utils.SongList;

import java.io.IOException;

import org.json.JSONObject;

public class GenreDetailsActivity extends AppCompatActivity {

    public ListView genreListView;
    public SongList songList;
    public String logTag = "GenreDetailsActivity";
    public RecyclerView resultsRecycler;
    private SearchResults genreResults;
    TextView genreTitleView;
    private ImageView backButton;
    private ObjectMapper mapper;
    GenreItemResultsAdapter resultsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre_details);

        songList = new SongList();

        genreListView = (ListView) findViewById(R.id.listViewHistory);

        resultsRecycler = (RecyclerView) findViewById(R.id.resultsRecyclerView);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager
                        (
                                this
                                , LinearLayoutManager.VERTICAL
                                , false
                        );

        // apply layout manager
        resultsRecycler.setLayoutManager(layoutManager);

        genreTitleView = (TextView) findViewById(R.id.genre_title);
        Intent intent = getIntent();
        // A missing genre_title extra makes toUpperCase throw, so the launching intent must carry
        // it. It is final because the callback uses it in the toast.
        final String genreTitle = intent.getStringExtra("genre_title");

        genreTitleView.setText(genreTitle.toUpperCase());

        backButton = (ImageView) findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        String gisID = PrefsManager.getInstance(this).getGisID();
        mapper = new ObjectMapper();
        // Reply fields that SearchResults does not declare are skipped instead of failing the
        // mapping.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        NetworkTask genreRequest = new FeedbackTask(this, gisID, genreTitle, 0, new JsonCallback() {
            @Override
            public void onJson(JSONObject result) {
                try {
                    // The org.json reply is turned back into text and read again by Jackson.
                    genreResults = mapper.readValue(result.toString(), SearchResults.class);
                    // An empty result list shows a toast and leaves the list empty, and
                    // showResults is not called.
                    if (genreResults.getResults().size()==0)
                        Toast.makeText(GenreDetailsActivity.this, "No "+genreTitle+" song found!!\n Will be added soon!!",Toast.LENGTH_LONG).show();
                    else
                    {
                        Log.i("MY_FEATURED_PRETTY", mapper.writerWithDefaultPrettyPrinter().writeValueAsString(genreResults));
                        showResults();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        genreRequest.runIfOnline();


    }

    /**
     * Must run after genreResults is set, because the adapter takes the whole parsed response.
     */
    public void showResults() {
        Log.i(logTag, "set adapter has been called");
        resultsAdapter = new GenreItemResultsAdapter(this, genreResults);
        resultsRecycler.setAdapter(resultsAdapter);

    }

}
