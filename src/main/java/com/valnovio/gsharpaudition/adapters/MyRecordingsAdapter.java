/*
 * Binds RecordingSongPair objects to recording rows in a RecyclerView. Each row shows the song
 * title, the score, the creation date, the duration, the song icon and a status message that its
 * status code picks from a string-array resource. A tap looks up the tapped pair and checks its
 * status. It then either starts the player for a result, passing the stored id and login name from
 * PrefsManager, or shows a short toast.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valnovio.gsharpaudition.AudioVisualizerView;
import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.activities.MyRecordingPlayerActivity;
import com.valnovio.gsharpaudition.models.RecordingSongPair;
import com.valnovio.gsharpaudition.utils.AppConfig;
import com.valnovio.gsharpaudition.utils.PrefsManager;

import java.util.ArrayList;

/**
 * Lists the user's recordings. Only recordings whose status has reached AppConfig.statusNew open
 * in MyRecordingPlayerActivity, and the rest show a toast.
 */
public class MyRecordingsAdapter extends RecyclerView.Adapter<MyRecordingsAdapter.RecordingViewHolder> {

	/**
	 * Held by reference, so clear() and outside changes to this same list both change what the
	 * adapter shows.
	 */
	ArrayList<RecordingSongPair> recordings;
	LayoutInflater inflater;
	Activity activity;
	String[] statusMessages;

	public MyRecordingsAdapter (Activity activity, ArrayList<RecordingSongPair> recordings){
		this.recordings = recordings;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		
		// Loaded once; a row reads the entry at status minus one, so status 1 gives index 0 and
		// status 3 gives index 2, and a status of 0 or one above the array length throws
		// ArrayIndexOutOfBoundsException.
		statusMessages = activity.getResources().getStringArray(R.array.status_msg_array);

	}

	/**
	 * Only empties the list; the caller has to notify the adapter so the rows refresh.
	 */
	public void clear() {
		recordings.clear();
	}

	@Override
	public RecordingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View itemView = LayoutInflater.
		        from(viewGroup.getContext()).
		        inflate(R.layout.my_recording_list_item, viewGroup, false);

		return new RecordingViewHolder(itemView);
	}

	
	/**
	 * Overwritten on every bind; the click handler does not read it and looks its pair up again by
	 * position.
	 */
	private RecordingSongPair selectedItem;
	
	@Override
	public void onBindViewHolder(RecordingViewHolder viewHolder, int i) {
		
		selectedItem = getRecording(i);
		
		viewHolder.songName.setText(selectedItem.getSongItem().getTitle());
		// The score value is appended to the "Score: " label as it is.
		viewHolder.score.setText("Score: "+selectedItem.recordingItem.getScore());
		
		viewHolder.recordingTime.setText(selectedItem.recordingItem.getCreationDateString());	
		viewHolder.duration.setText(selectedItem.recordingItem.getDuration());
		Picasso.with(activity).load(AppConfig.songIconUrl(selectedItem.recordingItem.getSongId(),"true")).into(viewHolder.songImage);
		
		// status codes start at 1
		viewHolder.statusMessage.setText(statusMessages[selectedItem.recordingItem.getStatus()-1]);
		
		viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
	}
	
	
	private RecordingSongPair getRecording(int position){
		
		return recordings.get(position);
		
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public int getItemCount() {

		return recordings.size();
	}

	/**
	 * Looks up every row view once. The row itself gets this click listener, while the menu
	 * button's listener is set on each bind.
	 */
	class RecordingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		TextView songName , score, duration; 
		ImageView songImage, playPauseIcon;
		TextView recordingTime, statusMessage;
	
		AudioVisualizerView visualizer;
		
		// menu button 
		ImageButton menuButton;

		public RecordingViewHolder(View itemView) {
			super(itemView);

			songName = (TextView) itemView.findViewById(R.id.songName_card);
			score = (TextView) itemView.findViewById(R.id.song_score_card);
			duration = (TextView) itemView.findViewById(R.id.songDuration_card);
			songImage = (ImageView) itemView.findViewById(R.id.song_Image_card);
			
			recordingTime = (TextView) itemView.findViewById(R.id.song_recording_time);
			statusMessage = (TextView) itemView.findViewById(R.id.song_status_msg);
			
			playPauseIcon = (ImageView) itemView.findViewById(R.id.imageViewPlayPausePlayer);
	
			visualizer = (AudioVisualizerView) itemView.findViewById(R.id.audioVisualizerView);
			
			menuButton = (ImageButton) itemView.findViewById(R.id.imageViewThreeDots);
			
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			 // Looked up by position at click time, so it is the pair this row shows now, not the
			 // one bound last.
			 RecordingSongPair clickedItem = getRecording(this.getPosition());
			 
			 Log.i("recordingItem", "MyRecordingsAdapter"+this.getPosition());
			 
			 Log.i("RecordingAdapterSongId", "clicked item's songId: "+clickedItem.recordingItem.getSongId());
			 // A status below statusNew counts as incomplete and never opens the player.
			 if(clickedItem.recordingItem.getStatus() >= AppConfig.statusNew){
				 //start the recording player activity 
				 Log.i("recordingItem", "MyRecordingsAdapter_getPosition"+this.getPosition());
				// Reached only at or above statusNew; the whole pair travels as the
				// "recording_item" extra.
				Intent intent = new Intent(activity, MyRecordingPlayerActivity.class);
				
				intent.putExtra("recording_item", clickedItem);
				Log.i("mixedVideoUriAdapter", "firebaseMixedVideoDownloadUri = "+clickedItem.recordingItem.getFirebaseUri());
				
				// The id and login name are read from PrefsManager at click time, so the player
				// gets the values stored at that moment.
				intent.putExtra("reg_id", PrefsManager.getInstance(activity).getGisID());
				intent.putExtra("name", PrefsManager.getInstance(activity).getLoginName());
				// Request code 1 is what the activity's onActivityResult receives when the player
				// finishes.
				activity.startActivityForResult(intent, 1);
				
			 }else{
				 
				 Toast.makeText(activity,"This recording was not completed!", Toast.LENGTH_SHORT).show();
				 
			 }
			 
			


		}

	}

}
