/*
 * Lists song search results in a RecyclerView and, on tap, fetches the song's lyrics before
 * opening the YouTube listening screen. onBindViewHolder fills each card from getSong: the title,
 * the artists joined into one string, the duration, a song icon loaded by Picasso, and a collab
 * icon shown or hidden by the song's collab video path. A click reads the tapped song and starts a
 * LyricsTask; only when its callback delivers the lyrics text does the code parse it and launch
 * the activity with the song's details and the parsed lyrics. The search results object is shared
 * by binding, counting and clicking.
 */
package com.valnovio.gsharpaudition.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.activities.ListenYoutubeActivity;
import com.valnovio.gsharpaudition.callbacks.StringCallback;
import com.valnovio.gsharpaudition.models.SearchResults;
import com.valnovio.gsharpaudition.models.SongInfo;
import com.valnovio.gsharpaudition.tasks.LyricsTask;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.LyricsData;
import com.valnovio.gsharpaudition.utils.LyricsFromFile;

/**
 * Adapter that lists song search results
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {
    SearchResults results;
    LayoutInflater inflater;
    Activity activity;
    String logTag = "SearchResultAdapter";

    public SearchResultAdapter(Activity activity, SearchResults results) {
        Log.i(logTag, "constructor");
        this.results = results;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.song_list_item, parent, false);
        Log.i(logTag, "on create view holder");
        return new SearchResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, int position) {
        SongInfo currentItem = getSong(position);
        holder.titleView.setText(currentItem.songTitle);
        String songArtists = "";
        // Joins the artists with " , " between them and none after the last; ["A", "B", "C"] gives
        // "A , B , C", one artist gives just that name, and an empty list leaves the empty string.
        for (int i = 0; i < currentItem.songArtists.size(); i++) {
            if (i < currentItem.songArtists.size() - 1)
                songArtists += currentItem.songArtists.get(i) + " , ";
            else
                songArtists += currentItem.songArtists.get(i);
        }
        // Any collab path other than the empty string, null included, shows the collab icon; only
        // an empty path hides it.
        if (!"".equals(currentItem.getCollab_video_path())) {
            holder.collabIconView.setVisibility(View.VISIBLE);
            Log.i("FeaturedCardAdapter", "collab" + currentItem.getCollab_video_path());
        } else {
            // GONE, not INVISIBLE, so the hidden icon takes up no space in the card.
            holder.collabIconView.setVisibility(View.GONE);
            Log.i("FeaturedCardAdapter", "solo");
        }
        holder.artistView.setText(songArtists);
        // The count view is cleared on each bind so a recycled card shows no leftover count.
        holder.countView.setText("");
        holder.durationView.setText(currentItem.duration);
        // The icon URL comes from the song id; Picasso loads it in the background into the card's
        // image view.
        String iconURL = AppConfig.songIconUrl(currentItem.songId, "true");
        Picasso.with(this.activity).load(iconURL).into(holder.imageView);
        Log.i(logTag, "on bind view holder");
    }

    @Override
    public int getItemCount() {
        return results.getResults().size();
    }

    public SongInfo getSong(int position) {
        Log.i(logTag, "get Item");
        return results.getResults().get(position);
    }

    /**
     * Class to represent a search result
     */
    class SearchResultViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView titleView;
        TextView artistView;
        TextView countView;
        TextView durationView;
        ImageView imageView;
        ImageView collabIconView;

        /**
         * Finds the card's six views once, so binding only sets their content, and makes the whole
         * card clickable.
         */
        public SearchResultViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.songName_card);
            artistView = (TextView) itemView.findViewById(R.id.songArtist_card);
            countView = (TextView) itemView.findViewById(R.id.songCount_card);
            durationView = (TextView) itemView.findViewById(R.id.songDuration_card);
            imageView = (ImageView) itemView.findViewById(R.id.song_Image_card);
            collabIconView = (ImageView) itemView.findViewById(R.id.soloCollabIconImageView);
            itemView.setOnClickListener(this);
            Log.i(logTag, "view holder class");
        }

        @Override
        public void onClick(View view) {
            // Read by the holder's position at click time through getResult, and final so the
            // callback below can use it.
            final SongInfo selectedSong = results.getResult(getPosition());
            // fetch and create intent with lyrics
            new LyricsTask(activity, selectedSong.songId, new StringCallback() {
                @Override
                public void onString(String stringLyrics) {
                    // The lyrics string from the task is parsed into a LyricsData object, which
                    // goes into the intent as the "lyricsObj" extra.
                    LyricsData lyrics = new LyricsFromFile().LyricsObj(stringLyrics);
                    // The intent is built on the application context but started from the
                    // activity.
                    Intent intent = new Intent(activity.getApplicationContext(),
                            ListenYoutubeActivity.class);
                    intent.putExtra("video_path", selectedSong.videoPath);
                    intent.putExtra("song_id", selectedSong.songId);
                    intent.putStringArrayListExtra("song_artists", selectedSong.songArtists);
                    intent.putExtra("collab_video_path", selectedSong.collabVideoPath);
                    Log.i("collab_video_path", "colabpathInSelectSongFragment = " + selectedSong.collabVideoPath);
                    intent.putExtra("song_title", selectedSong.songTitle);
                    // The "sung_count" extra carries the literal text "sung_count", not a number.
                    intent.putExtra("sung_count", "sung_count");
                    intent.putExtra("album", selectedSong.album);
                    intent.putExtra("lyricsObj", lyrics);
                    activity.startActivity(intent);
                }
            }).runIfOnline();
        }
    }
}
