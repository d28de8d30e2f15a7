/*
 * Lists song search results from a SearchResults in a RecyclerView of song list rows. Binding
 * fills the title, the joined artists, the duration, a solo or collab icon and a Picasso-loaded
 * icon, and clears the count text. A tap fetches the tapped song's lyrics through a LyricsTask.
 * Its callback parses the JSON and starts ListenYoutubeActivity with the song fields and the
 * lyrics as extras.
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

public class GenreItemResultsAdapter extends RecyclerView.Adapter<GenreItemResultsAdapter.GenreItemViewHolder> {
	
	SearchResults resultsSource;
	LayoutInflater inflater;
	Activity activity;
	/**
	 * Log tag shared by the constructor, the holder and the bind steps; the collab branch logs
	 * under its own literal tag.
	 */
	String tag = "GenreItemResultsListAdapter";
	
	public GenreItemResultsAdapter (Activity activity, SearchResults resultsSource){
		Log.i(tag, "constructor");
		this.resultsSource = resultsSource;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		
	}
	
	@Override
	public GenreItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		
		View itemView = LayoutInflater.
		        from(viewGroup.getContext()).
		        inflate(R.layout.song_list_item, viewGroup, false);
		Log.i(tag, "on create view holder");
		return new GenreItemViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(GenreItemViewHolder viewHolder, int i) {
		
		// A local variable, so each bind works on its own song and no state is shared between
		// rows.
		SongInfo song = getItemAt(i);
		viewHolder.songName.setText(song.songTitle);
		String songArtists="";
	
			// Joins artists with " , " between them only: ["X", "Y"] gives "X , Y", and an empty
			// list gives an empty string.
			for(int w=0; w<(song.songArtists.size()); w++){
					
					if(w<(song.songArtists.size()-1)){
						songArtists +=song.songArtists.get(w) + " , ";
					}
					else{
						songArtists +=song.songArtists.get(w);
					}
				
				}
					
			// The icon is visible for any path not equal to the empty string, null included, and
			// GONE otherwise, so a solo row leaves no gap.
			if(!"".equals(song.getCollab_video_path())) {viewHolder.soloCollabIcon.setVisibility(View.VISIBLE);
				Log.i("FeaturedCardAdapter", "collab"+song.getCollab_video_path());
				}
				else{viewHolder.soloCollabIcon.setVisibility(View.GONE);
				Log.i("FeaturedCardAdapter", "solo");
				}
			
			viewHolder.songArtist.setText(songArtists);
			
			// Set on every bind, so a recycled row never keeps count text from an earlier song.
			viewHolder.songCount.setText("");
			viewHolder.songDuration.setText(song.duration);
			Picasso.with(activity).load(AppConfig.songIconUrl(song.songId,"true")).into(viewHolder.songImage);
		
			Log.i(tag, "on bind view holder");
	}
	
	@Override
	public int getItemCount() {
		// The item count and getItemAt both index the list returned by getResults().
		return resultsSource.getResults().size();
	}
	
	public SongInfo getItemAt(int position){
		Log.i(tag, "get Item");
		return resultsSource.getResults().get(position);
	}
	
	class GenreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
	
		TextView songName, songArtist,songCount, songDuration;
		ImageView songImage, soloCollabIcon;
		public GenreItemViewHolder(View itemView) {
		    super(itemView);
		    
		    songName = (TextView) itemView.findViewById(R.id.songName_card);
			songArtist = (TextView) itemView.findViewById(R.id.songArtist_card);
			songCount = (TextView) itemView.findViewById(R.id.songCount_card);
			songDuration = (TextView) itemView.findViewById(R.id.songDuration_card);
			songImage = (ImageView) itemView.findViewById(R.id.song_Image_card);
			soloCollabIcon = (ImageView) itemView.findViewById(R.id.soloCollabIconImageView);
			
		    itemView.setOnClickListener(this);
		    
		    Log.i(tag, "view holder class");
		}

		@Override
		public void onClick(View v) {
		
			// Read through getResult at click time and kept final so the callback below uses this
			// click's song.
			final SongInfo currentItem = resultsSource.getResult(this.getPosition());
			
			LyricsTask lyricsTask = new LyricsTask(activity, currentItem.songId, new StringCallback() {
				@Override
				public void onString(String lyricsJson) {
					
					LyricsData lyrics = new LyricsFromFile().LyricsObj(lyricsJson);
					// The intent is built from the application context but started through the
					// activity.
					Intent intent = new Intent(activity.getApplicationContext(), ListenYoutubeActivity.class);
					//passing currentItem to listenSong Activity
					intent.putExtra("video_path", currentItem.videoPath);
					intent.putExtra("song_id", currentItem.songId);
					intent.putStringArrayListExtra("song_artists", currentItem.songArtists );
					intent.putExtra("collab_video_path", currentItem.collabVideoPath);
					Log.i("collab_video_path", "colabpathInSelectSongFragment = "+currentItem.collabVideoPath);
					intent.putExtra("song_title", currentItem.songTitle);
					intent.putExtra("sung_count", "sung_count");

					intent.putExtra("album", currentItem.album);
					intent.putExtra("lyricsObj", lyrics);
					activity.startActivity(intent);
					
				}
			});
			lyricsTask.runIfOnline();
			
		}
		
	}


}
