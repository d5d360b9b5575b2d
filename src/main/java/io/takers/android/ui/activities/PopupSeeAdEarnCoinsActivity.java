/*
 * Asks whether the user will watch a video ad for the coin amount
 * App.getItemMoneyAmount("video_ad") gives, and hands the answer back as an activity result:
 * RESULT_OK for yes, RESULT_CANCELED for no or back.
 */
package io.takers.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import io.takers.android.R;
import io.takers.android.globals.App;
import io.takers.android.ui.activities.base.BaseActivity;

public class PopupSeeAdEarnCoinsActivity extends BaseActivity {  

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.popup_see_ad_earn_coins);
		
		super.setTextById(R.id.text, String.format(getString(R.string.see_ad_earn_coins), App.getItemMoneyAmount("video_ad")));

		findViewById(R.id.button_yes).setOnClickListener(view -> onYesClick(view)); 
		findViewById(R.id.button_no).setOnClickListener(view -> onNoClick(view));
	}   
	
	private void onYesClick(View view) {
		setResult(RESULT_OK);
		finish();
	}
	 
	private void onNoClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
    }
	
	/**
	 * Sets RESULT_CANCELED explicitly before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	} 
	
}
