/*
 * Shows the songs of a SongPack as cards in a RecyclerView. The adapter reads each position from
 * the pack, and each holder fills its card with the title, the joined artists, the duration, a
 * solo or collab icon and an icon image that Picasso loads. A tap looks up the tapped song and
 * hands its id to a LyricsTask. Only when that task's callback delivers lyrics JSON does the code
 * parse the lyrics and open ListenYoutubeActivity with the song's fields as extras.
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
import com.valnovio.gsharpaudition.models.SongInfo;
import com.valnovio.gsharpaudition.models.SongPack;
import com.valnovio.gsharpaudition.tasks.LyricsTask;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.LyricsData;
import com.valnovio.gsharpaudition.utils.LyricsFromFile;

public class FeaturedCardAdapter extends RecyclerView.Adapter<FeaturedCardAdapter.FeaturedViewHolder> {
	
	/**
	 * Data source for the cards: getItemCount and getItemAt both read it, so positions are indices
	 * into its song list.
	 */
	SongPack featured;
	LayoutInflater inflater;
	Activity activity;
	
	public FeaturedCardAdapter (Activity activity, SongPack featured){
		
		this.featured = featured;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
	
		
	}
	
	/**
	 * Overwritten on every bind, so it holds only the song bound last; click handling looks its
	 * song up again instead of reading this.
	 */
	SongInfo currentItem;
	
	private int displayLimit = 5;
	@Override
	public FeaturedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		
		// Inflated with attachToRoot false, because RecyclerView attaches the row itself.
		View itemView = LayoutInflater.
		        from(viewGroup.getContext()).
		        inflate(R.layout.song_card_view, viewGroup, false);
		
		return new FeaturedViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(FeaturedViewHolder viewHolder, int i) {
		
		currentItem = getItemAt(i);
		
		viewHolder.songName.setText(currentItem.songTitle);
		String songArtists="";
	
			// Puts " , " between artists and nothing after the last one: [A, B, C] gives "A , B ,
			// C", a single artist gives just its name, and an empty list leaves the text empty.
			for(int w=0; w<(currentItem.songArtists.size()); w++){
					
					if(w<(currentItem.songArtists.size()-1)){
						songArtists +=currentItem.songArtists.get(w) + " , ";
					}
					else{
						songArtists +=currentItem.songArtists.get(w);
					}
				
				}
				
		
			
			
			// Any collab path other than the empty string shows the icon, and that includes null,
			// since "".equals(null) is false; an empty string hides the icon with GONE so it takes
			// no space.
			if(!"".equals(currentItem.getCollab_video_path())) {viewHolder.soloCollabIcon.setVisibility(View.VISIBLE);
			Log.i("FeaturedCardAdapter", "collab"+currentItem.getCollab_video_path());
			}
			else{viewHolder.soloCollabIcon.setVisibility(View.GONE);
			Log.i("FeaturedCardAdapter", "solo");
			}
			
			viewHolder.songArtist.setText(songArtists);
			
			viewHolder.songCount.setText("4");
			viewHolder.songDuration.setText(currentItem.duration);
			// The image goes into the holder's ImageView, so a recycled card shows the icon of the
			// song bound to it last.
			Picasso.with(activity).load(AppConfig.songIconUrl(currentItem.songId,"true")).into(viewHolder.songImage);
		
	}
	
	@Override
	public int getItemCount() {
		// The count comes from the pack's song list, so getItemAt must accept every index below
		// it.
		return featured.getsongs().size();
	}
	
	public SongInfo getItemAt(int position){
		return featured.getSong(position);
	}
	
	/**
	 * Looks up the card's views once and reuses them on every bind; the holder itself is the click
	 * listener for the whole card.
	 */
	class FeaturedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
	
		TextView songName, songArtist,songCount, songDuration;
		ImageView songImage, soloCollabIcon;
		public FeaturedViewHolder(View itemView) {
		    super(itemView);
		    
		    songName = (TextView) itemView.findViewById(R.id.songName);
			songArtist = (TextView) itemView.findViewById(R.id.songArtist);
			songCount = (TextView) itemView.findViewById(R.id.songCount);
			songDuration = (TextView) itemView.findViewById(R.id.songDuration);
			songImage = (ImageView) itemView.findViewById(R.id.song_Image);
			soloCollabIcon = (ImageView) itemView.findViewById(R.id.soloCollabIconImageView);
			
			
			
		    itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
		
			// The position is read at click time, so it matches the row this holder currently
			// shows.
			// The callback reads this click's own song, so a later click before it runs does not
			// change which song is sent.
			final SongInfo clickedItem = getItemAt(this.getPosition());
			// The intent is built only inside this callback, so nothing opens until the task hands
			// back the lyrics JSON.
			LyricsTask lyricsTask = new LyricsTask(activity, clickedItem.songId, new StringCallback() {
				@Override
				public void onString(String lyricsJson) {
					
					LyricsData lyrics = new LyricsFromFile().LyricsObj(lyricsJson);
					Intent intent = new Intent(activity, ListenYoutubeActivity.class);
					//passing clickedItem to listenSong Activity
					intent.putExtra("video_path", clickedItem.videoPath);
					intent.putExtra("song_id", clickedItem.songId);
					intent.putStringArrayListExtra("song_artists", clickedItem.songArtists );
					intent.putExtra("song_title", clickedItem.songTitle);
					intent.putExtra("sung_count", "sung_count");
					intent.putExtra("album", clickedItem.album);
					intent.putExtra("collab_video_artists", clickedItem.artists);
					intent.putExtra("collab_video_path", clickedItem.collabVideoPath);
					Log.i("collab_video_PathFt", "colabpathInFeaturedCardAdapter = "+clickedItem.collabVideoPath);
					intent.putExtra("lyricsObj", lyrics);
					activity.startActivity(intent);
					
				}
			});
			lyricsTask.runIfOnline();
			
		}
		
	}
	

}
