/*
 * Binds the songs of a SongPack to song list rows in a RecyclerView. Each position reads one song
 * and shows its title, joined artists, duration and a Picasso-loaded icon. A tap loads that song's
 * lyrics through a LyricsTask before it opens ListenYoutubeActivity with the song's fields and the
 * parsed lyrics. The constructor sits at the end of the class, but it must run before any bind,
 * because every read goes through dataSource.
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
import com.valnovio.gsharpaudition.activities.ListenYoutubeActivity;
import com.valnovio.gsharpaudition.callbacks.StringCallback;
import com.valnovio.gsharpaudition.models.SongInfo;
import com.valnovio.gsharpaudition.models.SongPack;
import com.valnovio.gsharpaudition.tasks.LyricsTask;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.LyricsData;
import com.valnovio.gsharpaudition.utils.LyricsFromFile;

/**
 * Adapter class to bind the songs of a SongPack object
 * to a RecyclerView of song list items
 */
public class SongListRecyclerAdapter extends RecyclerView.Adapter<SongListRecyclerAdapter.SongListRecyclerViewHolder> {
	
	/**
	 * Set only by the constructor; getItemCount and getItemAt both index its song list.
	 */
	SongPack dataSource;
	LayoutInflater inflater;
	Activity activity;
	
	/**
	 * A shared field rewritten by each bind, so it always holds the row bound last; clicks use
	 * their own lookup.
	 */
	SongInfo currentItem;
	
	private int displayLimit = 5;
	@Override
	public SongListRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		
		View itemView = LayoutInflater.
		        from(viewGroup.getContext()).
		        inflate(R.layout.song_list_item, viewGroup, false);
		
		return new SongListRecyclerViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(SongListRecyclerViewHolder viewHolder, int i) {
		
		currentItem = getItemAt(i);
		
		viewHolder.songName.setText(currentItem.songTitle);
		String songArtists="";
	
			// Separates names with " , ": ["A", "B", "C"] gives "A , B , C", one name stays bare,
			// and an empty list gives an empty string.
			for(int w=0; w<(currentItem.songArtists.size()); w++){
					
					if(w<(currentItem.songArtists.size()-1)){
						songArtists +=currentItem.songArtists.get(w) + " , ";
					}
					else{
						songArtists +=currentItem.songArtists.get(w);
					}
				
				}
				
			viewHolder.songArtist.setText(songArtists);
			
			viewHolder.songCount.setText("4");
			viewHolder.songDuration.setText(currentItem.duration);
			// Loads into the holder's ImageView, so a recycled row shows the icon of the song
			// bound to it last.
			Picasso.with(activity).load(AppConfig.songIconUrl(currentItem.songId,"true")).into(viewHolder.songImage);
		
	}
	
	@Override
	public int getItemCount() {
		return dataSource.getsongs().size();
	}
	
	public SongInfo getItemAt(int position){
		return dataSource.getSong(position);
	}
	
	class SongListRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
	
		TextView songName, songArtist,songCount, songDuration;
		ImageView songImage;
		public SongListRecyclerViewHolder(View itemView) {
		    super(itemView);
		    
		    songName = (TextView) itemView.findViewById(R.id.songName_card);
			songArtist = (TextView) itemView.findViewById(R.id.songArtist_card);
			songCount = (TextView) itemView.findViewById(R.id.songCount_card);
			songDuration = (TextView) itemView.findViewById(R.id.songDuration_card);
			songImage = (ImageView) itemView.findViewById(R.id.song_Image_card);
			
		    itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
		
			// Read at click time and captured as final, so the callback sends this row's song even
			// if rows rebind while the lyrics load.
			final SongInfo clickedItem = getItemAt(this.getPosition());
			
			LyricsTask lyricsTask = new LyricsTask(activity, clickedItem.songId, new StringCallback() {
				@Override
				public void onString(String lyricsJson) {
					
					// Parsing happens in the callback, only after the task hands back the JSON
					// string.
					LyricsData lyrics = new LyricsFromFile().LyricsObj(lyricsJson);
					Intent intent = new Intent(activity, ListenYoutubeActivity.class);
					//passing clickedItem to listenSong Activity
					intent.putExtra("video_path", clickedItem.videoPath);
					// Rows here show no collab icon, but the collab path is still passed on to the
					// player.
					intent.putExtra("collab_video_path", clickedItem.collabVideoPath);
					intent.putExtra("song_id", clickedItem.songId);
					intent.putStringArrayListExtra("song_artists", clickedItem.songArtists );
					intent.putExtra("song_title", clickedItem.songTitle);
					intent.putExtra("sung_count", "sung_count");
					intent.putExtra("album", clickedItem.album);
					intent.putExtra("lyricsObj", lyrics);
					activity.startActivity(intent);
					
				}
			});
			lyricsTask.runIfOnline();
			
		}
		
	}
	
	/**
	 * Both fields must be set here, before RecyclerView calls getItemCount or binds any row.
	 */
	public SongListRecyclerAdapter (Activity activity, SongPack dataSource){
		
		this.dataSource = dataSource;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		
	}
	
}
