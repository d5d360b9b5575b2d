/*
 * Shows a popup saying the user lacks coins, gems or energy, and offers a button that opens the
 * shop for that same kind. start stores the kind in the intent extra, onCreate reads it into
 * whatToBuy to pick the image and title, and the shop button passes whatToBuy on to
 * ShopActivity.startShop.
 */
package io.takers.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.takers.android.R;
import io.takers.android.ui.activities.base.BaseActivity;

public class PopupNotEnoughActivity extends BaseActivity {

	/**
	 * Kept as a field so the shop click can pass on the same kind the popup showed.
	 */
	String whatToBuy;
	
	
	public static void start(Context context, String whatToBuy) {
		context.startActivity(new Intent(context, PopupNotEnoughActivity.class).putExtra("extra_what_to_buy", whatToBuy));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.popup_not_enough);
		
		// The map may not be available; failures here are ignored
		try {
			BombStrikeController.attach(MapActivity.getInstance()).resetUi();
		} catch(Exception e) {}
		
		whatToBuy = getIntent().getStringExtra("extra_what_to_buy");
		
		ImageView image = findViewById(R.id.image);
		
		TextView title = findViewById(R.id.popup_title);
		// whatToBuy must be non-null, since a switch on a null String throws NullPointerException;
		// any value other than the three cases leaves the layout's own image and title.
		switch(whatToBuy) {
		case "coin":
			image.setImageResource(R.drawable.popup_coins_safe); 
			title.setText(R.string.not_enough_coins);
			break;
		case "gem":
			image.setImageResource(R.drawable.popup_gems_safe); 
			title.setText(R.string.not_enough_gems);
			break;
		case "energy":
			image.setImageResource(R.drawable.energy_reserve); 
			title.setText(R.string.not_enough_energy);
			break;
		}
		
		findViewById(R.id.button_go_to_shop).setOnClickListener(v -> onGoToShopClick(v));
	}


	
	
	 
	private void onGoToShopClick(View view) {
    	ShopActivity.startShop(self, whatToBuy);
    }
	

}
