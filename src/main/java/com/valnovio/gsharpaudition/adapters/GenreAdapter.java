/*
 * Shows genres in a RecyclerView from three parallel lists, holding names, icon resource ids and
 * image resource ids, all read at the same position. Tapping a row opens GenreDetailsActivity with
 * the genre name passed as "genre_title".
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

import com.valnovio.gsharpaudition.R;
import com.valnovio.gsharpaudition.activities.GenreDetailsActivity;

import java.util.ArrayList;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {
	
	/**
	 * Sets the item count, so both id lists need at least as many entries, or binding throws
	 * IndexOutOfBoundsException.
	 */
	ArrayList<String> genreNames;
	LayoutInflater inflater;
	Activity activity;
	ArrayList<Integer> genreImageIds, genreIconIds;
	
	/**
	 * Icon ids come before image ids in the arguments, the reverse of the order the fields are
	 * declared in.
	 */
	public GenreAdapter (Activity activity, ArrayList<String> genreNames, ArrayList<Integer> genreIconIds,
			ArrayList<Integer> genreImageIds){
		this.genreNames = genreNames;
		this.genreImageIds = genreImageIds;
		this.genreIconIds = genreIconIds;
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		
	}
	
	@Override
	public GenreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		
		View itemView = LayoutInflater.
		        from(viewGroup.getContext()).
		        inflate(R.layout.genre_item, viewGroup, false);
		
		return new GenreViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(GenreViewHolder viewHolder, int i) {
		
		viewHolder.genreText.setText(genreNames.get(i));
		// Both values are local drawable resource ids set directly, so no image loader is
		// involved.
		viewHolder.genreImage.setImageResource(genreImageIds.get(i));
		viewHolder.genreIcon.setImageResource(genreIconIds.get(i));
		
		
	}
	
	@Override
	public int getItemCount() {
		return genreNames.size();
	}
	
	
	class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
	
		TextView genreText;
		ImageView genreImage, genreIcon;
		public GenreViewHolder(View itemView) {
		    super(itemView);
		    
		    genreText = (TextView) itemView.findViewById(R.id.genre_textView);
		    genreImage = (ImageView) itemView.findViewById(R.id.genre_image);
		    genreIcon = (ImageView) itemView.findViewById(R.id.genre_icon);
		    
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(activity, GenreDetailsActivity.class);
			// Lower-cased with the default locale, so "Pop" is sent as "pop". The position is read
			// at click time, so it matches the row currently shown.
			intent.putExtra("genre_title", genreNames.get(this.getPosition()).toLowerCase());
			activity.startActivity(intent);
		}
		
	}


}
