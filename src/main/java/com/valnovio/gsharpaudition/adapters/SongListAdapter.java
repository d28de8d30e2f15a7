package com.valnovio.gsharpaudition.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.SongInfo;
import com.valnovio.gsharpaudition.utils.SongList;

/**
 * Adapter class to bind the songs of a SongList object
 * to a ListView of song items
 */
public class SongListAdapter extends BaseAdapter {
	
	/**
	 * The SongList is held by reference and getallSongs() is read on every call, so the row count
	 * and contents follow whatever that list holds at the moment.
	 */
	SongList songs;
	LayoutInflater inflater;
	Activity activity;
	
	/**
	 * Constructor
	 * @param Activity activity - activity in which list of songs will be populated
	 * 				its current context/ layout will passed to LayoutInflator to use its resources
	 * @param SongList songs- data source for adapter
	 */
	public SongListAdapter(Activity activity, SongList songs){
		
		this.songs = songs;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
			
	}
	
	
	@Override
	public int getCount() {
		// Pass the number of songs
		return songs.getallSongs().size();
	}


	@Override
	public Object getItem(int position) {
		// pass the song at the position
		return getSong(position);
	}


	/**
	 * Position must lie in 0..getCount()-1, or the list's get throws IndexOutOfBoundsException.
	 */
	public SongInfo getSong(int position){
		
		return songs.getallSongs().get(position);
		
	}
	
	
	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SongInfo song = getSong(position);
		SongListViewHolder holder;
		// ListView passes back a row it used before whenever it can. Only a new row is inflated
		// and searched with findViewById, and its holder is kept in the tag so reuse skips those
		// lookups.
		if(convertView == null){
			holder = new SongListViewHolder();
			// attachToRoot is false because the ListView adds the row itself, and an AdapterView
			// rejects addView.
			convertView = inflater.inflate(R.layout.song_list_item, parent, false);
			holder.songName = (TextView) convertView.findViewById(R.id.songName_card);
			holder.songArtist = (TextView) convertView.findViewById(R.id.songArtist_card);
			holder.songCount = (TextView) convertView.findViewById(R.id.songCount_card);
			holder.songDuration = (TextView) convertView.findViewById(R.id.songDuration_card);
			holder.songImage = (ImageView) convertView.findViewById(R.id.song_Image_card);
			
			//setting up tag on the converted view
			convertView.setTag(holder);
			
		}else{
			holder = (SongListViewHolder) convertView.getTag();
		}
		
		// Every view is set on each call, since a reused row still shows the previous song's
		// values.
		holder.songName.setText(song.songTitle);
		String songArtists="";
	
			// Artists are joined with " , " and no trailing separator. ["A","B","C"] gives "A , B
			// , C", a single artist gives just that name, and an empty list gives "".
			for(int i=0; i<(song.songArtists.size()); i++){
				
				if(i<(song.songArtists.size()-1)){
					songArtists +=song.songArtists.get(i) + " , ";
					
				}else{
					
					songArtists +=song.songArtists.get(i);
				}
				
			}
			holder.songArtist.setText(songArtists);
			
			holder.songCount.setText(song.songUseCount); //count = songUseCount	
			holder.songDuration.setText(song.songDuration);
			Picasso.with(activity).load(AppConfig.songIconUrl(song.songId,"true")).into(holder.songImage);	
			
			
		
		
		return convertView;
		
	}
	
	private static class SongListViewHolder{
		
		TextView songName, songArtist,songCount, songDuration;
		ImageView songImage;
		
	}


}
