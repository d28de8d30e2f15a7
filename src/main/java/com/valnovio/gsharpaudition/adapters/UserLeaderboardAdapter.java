/*
 * Fills a RecyclerView with one row per user on the leaderboard, showing rank, singer name, best
 * score and profile picture. The RecyclerView calls onCreateViewHolder to inflate a row and
 * onBindViewHolder to fill it from the UserRank that getEntry reads from the leaderboard result.
 * The profile picture URL is built from the singer's registration id and loaded by Picasso. The
 * row count is the size of the same leaders list that getEntry reads from.
 */
package com.valnovio.gsharpaudition.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.models.LeaderboardResult;
import com.valnovio.gsharpaudition.models.UserRank;
import com.valnovio.gsharpaudition.utils.AppConfig;

public class UserLeaderboardAdapter extends RecyclerView.Adapter<UserLeaderboardAdapter.UserLeaderboardViewHolder>{
    LeaderboardResult leaderboard;
    LayoutInflater inflater;
    Activity activity;
    /**
     * Overwritten on every bind, so it holds the entry bound last, not one tied to any particular
     * row.
     */
    UserRank currentEntry;

    public UserLeaderboardAdapter(Activity activity, LeaderboardResult leaderboard){
        this.leaderboard = leaderboard;
        // This inflater is stored, but onCreateViewHolder inflates through the parent's own
        // context instead.
        this.inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }
    public UserRank getEntry(int position){
        return leaderboard.getleaders().get(position);
    }

    @Override
    public UserLeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_user_leaderboard, parent, false);

        return new UserLeaderboardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UserLeaderboardViewHolder holder, int position) {
        // The three values from the entry are set as the row's text, and the picture is requested
        // separately below.
        currentEntry = getEntry(position);
        holder.rankView.setText(currentEntry.getrank());
        holder.usernameView.setText(currentEntry.getsinger_name());
        holder.maxScoreView.setText(currentEntry.getmax_score());
        // Uses the "normal" size for the profile picture; Picasso fetches it in the background and
        // sets it into the row's image view.
        String userIconURL = AppConfig.profilePicUrl(currentEntry.getsinger_reg_id(), "normal");
        Picasso.with(this.activity).load(userIconURL).into(holder.userPicView);
    }

    @Override
    public int getItemCount() {
        return this.leaderboard.getleaders().size();
    }

    /**
     * Class to represent a leader
     */
    class UserLeaderboardViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * Fields
         */
        TextView rankView;
        TextView usernameView;
        TextView maxScoreView;
        ImageView userPicView;


        /**
         * Finds the rank, name, score and picture views once per row and registers the holder as
         * the row's click listener.
         */
        public UserLeaderboardViewHolder(View itemView) {
            super(itemView);
            rankView = (TextView)itemView.findViewById(R.id.leader_board_rank);
            usernameView = (TextView)itemView.findViewById(R.id.leaderboard_username);
            maxScoreView = (TextView)itemView.findViewById(R.id.leaderboard_max_score);
            userPicView = (ImageView)itemView.findViewById(R.id.leaderboard_userPic);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
