/*
 * Fills a RecyclerView with one card per leaderboard entry, showing the song title, the singer and
 * the score, and loading the song icon from a URL. The RecyclerView calls onCreateViewHolder to
 * inflate a card, then onBindViewHolder to fill it from the entry that getEntry reads from the
 * leaderboard list. Tapping a card makes its view holder read the entry at its position again and
 * start the recording player, passing the entry's ids, score, title and singer as intent extras.
 */
package com.valnovio.gsharpaudition.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.activities.RecordingPlayerActivity;
import com.valnovio.gsharpaudition.models.LeaderEntry;
import com.valnovio.gsharpaudition.models.LeaderboardList;
import com.valnovio.gsharpaudition.utils.AppConfig;

public class RecordingLeaderboardAdapter extends RecyclerView.Adapter<RecordingLeaderboardAdapter.RecordingLeaderboardViewHolder> {
    LeaderboardList leaderboard;
    LayoutInflater inflater;
    Activity activity;
    /**
     * Overwritten on every bind, so after binding it holds whichever entry was bound last, not the
     * one on screen.
     */
    LeaderEntry currentEntry;

    public RecordingLeaderboardAdapter(Activity activity, LeaderboardList leaderboard){
        this.leaderboard = leaderboard;
        // The constructor's inflater is kept, but onCreateViewHolder inflates through the parent's
        // own context.
        this.inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    public LeaderEntry getEntry(int position){
        return leaderboard.getleaders().get(position);
    }

    @Override
    public RecordingLeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.itemscore_leaderboard, parent, false);

        return new RecordingLeaderboardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecordingLeaderboardViewHolder holder, int position) {
        currentEntry = getEntry(position);
        holder.nameView.setText(currentEntry.songTitle);
        holder.singerView.setText(currentEntry.getsinger_name());
        holder.scoreView.setText(currentEntry.getscore());
        // The icon URL is built from the song id; Picasso loads it in the background and places it
        // in the card's image view.
        String iconURL = AppConfig.songIconUrl(currentEntry.getsong_id(), "true");
        Picasso.with(this.activity).load(iconURL).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return this.leaderboard.getleaders().size();
    }

    /**
     * Class to represent a recording
     */
    class RecordingLeaderboardViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * Fields
         */
        TextView nameView;
        TextView singerView;
        TextView scoreView;
        ImageView imageView;


        /**
         * Looks up the four card views once and sets the holder as the click listener for the
         * whole card.
         */
        public RecordingLeaderboardViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.songName_card);
            singerView = (TextView)itemView.findViewById(R.id.songSinger_card);
            scoreView = (TextView)itemView.findViewById(R.id.songScore_card);
            imageView = (ImageView) itemView.findViewById(R.id.song_Image_card);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            //Get leaderboard item
            LeaderEntry currentLeaderEntry = RecordingLeaderboardAdapter.this.getEntry(getPosition());
            //Create intent to launch RecordingPlayerActivity
            Intent intent = new Intent(activity, RecordingPlayerActivity.class);
            intent.putExtra("vocal_id", currentLeaderEntry.vocalId);
            intent.putExtra("song_id", currentLeaderEntry.songId);
            // The album extra is always this fixed placeholder string.
            intent.putExtra("album", "----------");
            intent.putExtra("score", currentLeaderEntry.score);
            intent.putExtra("title", currentLeaderEntry.songTitle);
            intent.putExtra("reg_id", currentLeaderEntry.getsinger_reg_id());
            intent.putExtra("name", currentLeaderEntry.getsinger_name());
            activity.startActivity(intent);
        }
    }
}
