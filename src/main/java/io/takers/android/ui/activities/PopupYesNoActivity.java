/*
 * One confirmation popup serves several questions: onCreate picks a layout and texts from
 * whichever intent extra it finds first, for a dome purchase, a personal invitation, a kick-out or
 * a product purchase. Yes returns RESULT_OK with a copy of every incoming extra, so the caller can
 * tell which question was confirmed. No and back both return RESULT_CANCELED.
 */
package io.takers.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserShallowEntity;
import io.takers.android.ui.activities.base.BaseActivity;

public class PopupYesNoActivity extends BaseActivity {    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		 
		// The branches are tested in this order, so an intent carrying several of these extras
		// shows only the first matching question.
		if(hasExtraValue("extra_item_code", "dome")) { 
			super.setContentView(R.layout.popup_large);
			showView(R.id.image);
			((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.big_dome);
			showView(R.id.title);
			setTextRes(R.id.title, R.string.are_you_sure_you_want_to_buy_the_magnetic_dome);
			setTextById(R.id.price, i.getStringExtra("extra_item_price"));
		}			

		else if(hasIntentExtra("extra_type_invite")) {
			super.setContentView(R.layout.popup_small); 
			showView(R.id.title);
			setTextRes(R.id.title, R.string.personal_invitation);
			showView(R.id.text);
			String username = i.getStringExtra("extra_username");
			setTextById(R.id.text, getString(R.string.invite_user_part1) + username + getString(R.string.invite_user_part2));
			setTextById(R.id.price, i.getStringExtra("extra_item_price"));
		}   
		
		else if(hasIntentExtra("extra_kickout")) {
			super.setContentView(R.layout.popup_small); 	
			setInvisible(R.id.title);
			// The kick-out text is built from the serialized user in "extra_user", which must be
			// present.
			UserShallowEntity user = (UserShallowEntity) getIntent().getSerializableExtra("extra_user");
			setTextById(R.id.text, getString(R.string.kickout_part1) + user.username + getString(R.string.kickout_part2));
			showView(R.id.text);
		}	
	
		
		else if(hasIntentExtra("extra_product_id")) {
			super.setContentView(R.layout.popup_small); 
			hideView(R.id.title);
			showView(R.id.text);
			setTextById(R.id.text, getIntent().getStringExtra("extra_string"));
			
			TextView priceView = findViewById(R.id.price);
			priceView.setVisibility(View.VISIBLE);
			priceView.setText(getIntent().getStringExtra("extra_price")); 
			// A missing "extra_icon_id" gives 0, which shows no left drawable.
			priceView.setCompoundDrawablesWithIntrinsicBounds(getIntent().getIntExtra("extra_icon_id", 0), 0, 0, 0);
			// The price takes its money's colour, as in the shop's list.
			int icon = getIntent().getIntExtra("extra_icon_id", 0);
			// For example, R.drawable.energy yields R.color.color_energy; any other icon,
			// including 0, falls back to R.color.color_coins.
			priceView.setTextColor(getColorRes(icon == R.drawable.gems ? R.color.color_gems : icon == R.drawable.energy ? R.color.color_energy : R.color.color_coins));
		}

		findViewById(R.id.button_yes).setOnClickListener(v -> onYesClick(i, v)); 
		findViewById(R.id.button_no).setOnClickListener(v -> onNoClick(v));
	} 
	
	private void onYesClick(Intent i, View view) {
		// Copying the launching intent's extras into the result lets the caller read back the item
		// code, product id or user it sent.
		setResult(RESULT_OK, new Intent().putExtras(i));
		finish();
	}
	
	private void onNoClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
    }
	
	@Override
	public void onBackPressed() { 
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
