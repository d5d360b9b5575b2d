/*
 * Shows a grid of flag images built from the strings in the intent extra "extra_strings_array" and
 * returns the one the user taps. The flagCodes list is shared state. The adapter reads it on every
 * getCount and getView call, and onFlagsLoaded refills that same list from a server request for 12
 * flags, after which a data-change notice redraws the grid. A tap sets RESULT_OK with the chosen
 * string under "COLOR_PICKER" and finishes.
 */
package io.takers.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import io.takers.android.R;
import io.takers.android.connectivity.FlagsGenerationRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.StringsArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;

public class FlagPickerActivity extends BaseActivity
{
	FlagAdapter adapter;
	GridView gridView;

	public ArrayList<String> flagCodes;

	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flag_picker);
		stopConnection();
		// The list is changed in place later and read by getCount, so this extra must hold a
		// non-null ArrayList.
		flagCodes = (ArrayList<String>) getIntent().getSerializableExtra("extra_strings_array");

		gridView = findViewById(R.id.gridview);
		adapter = new FlagAdapter(self);
		gridView.setAdapter(adapter);
		// The reload button goes through onReloadFlagsClick, which asks the server for a fresh set
		// of flags.
		findViewById(R.id.reload_flags).setOnClickListener(this::onReloadFlagsClick);
	}

	private void onReloadFlagsClick(View v){
		loadFlags();
	}

	/**
	 * The connection indicator started here is stopped in onFlagsLoaded when the reply arrives.
	 */
	void loadFlags(){
		startConnection();
		new FlagsGenerationRequest(new ServerSuccessListener(){@Override
			public void onSuccessResponse(String response, JsonEntity replyEntity, int requestId)
			{ onFlagsLoaded(response, (StringsArray) replyEntity, requestId); }  }, null)
		.setCount(12).execute(self);
	}
	
	public void onFlagsLoaded(String response, StringsArray reply, int requestId){
		stopConnection();
		// Clearing and refilling the same list object keeps the adapter's reference valid, so
		// notifyDataSetChanged alone is enough to redraw.
		flagCodes.clear();
		Collections.addAll(flagCodes, reply.strings);
		adapter.notifyDataSetChanged();
	}

	class FlagAdapter extends BaseAdapter
	{
		private Context context;
		/**
		 * 80 scaled by screen density; used as both the width and the height of every cell.
		 */
		int imageSize;

		public FlagAdapter(Context context){
			this.context = context;
			imageSize = AppUtils.scaleForDensity(80, this.context);
		}

		@Override public int getCount(){ return flagCodes.size(); }

		@Override public Object getItem(int position){ return null; }

		@Override public long getItemId(int position){ return 0; }

		/**
		 * A new ImageView is created and sized only when the grid has no recycled view to offer.
		 * The image and the click listener are set again on each call, so a recycled view shows
		 * and reports its current position.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent){
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}
			// Each string is passed straight to Picasso.load, so it serves as the image's path or
			// address.
			Picasso.with(self).load(flagCodes.get(position)).into(imageView);
			imageView.setOnClickListener((v) -> onFlagClick(position, v));
			return imageView;
		}

		private void onFlagClick(int flagPos, View view){
			// The result carries the chosen string itself, not its index.
			setResult(RESULT_OK, new Intent().putExtra("COLOR_PICKER", flagCodes.get(flagPos)));
			finish();
		}
		
	}
}
