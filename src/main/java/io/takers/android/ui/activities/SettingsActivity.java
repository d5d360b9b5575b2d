/*
 * Settings hub: buttons open the general settings, tutorial and team selector screens and the
 * leaderboard for the user's country, and the terms and privacy texts get clickable links. Logout
 * runs two server steps, first unregistering the device's push token and then signing the user
 * out, and local state is torn down only after the sign-out succeeds. Two share buttons offer a
 * system share sheet with invite text and an image, and an app invite dialog from the Facebook
 * SDK.
 */
package io.takers.android.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.takers.android.R;
import io.takers.android.auth.SessionManager;
import io.takers.android.connectivity.DeviceUnregisterRequest;
import io.takers.android.connectivity.UserSignOutRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.customviews.TextViewWithFont;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.parseJsonEntities.requestReplyEntities.SignOutUserEntity;
import io.takers.android.ui.activities.base.BaseActivity;
import io.takers.android.ui.fragments.pager.ChatSocket;

public class SettingsActivity extends BaseActivity {    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);  
		
		bindActivityLaunch(R.id.button_game_settings, SettingsGeneralActivity.class);
		bindActivityLaunch(R.id.button_instructions, TutorialActivity.class);
		bindActivityLaunch(R.id.button_team_selector, TeamSelectorActivity.class);
		
		findViewById(R.id.button_leaderboard).setOnClickListener(view -> showLeaderboard(view)); 
		
		((TextViewWithFont) findViewById(R.id.terms)).setMovementMethod(LinkMovementMethod.getInstance()); 
		((TextViewWithFont) findViewById(R.id.privacy)).setMovementMethod(LinkMovementMethod.getInstance()); 
		 
		findViewById(R.id.button_logout).setOnClickListener(view -> onLogoutClick(view)); 
		
		((TextViewWithFont) findViewById(R.id.version_nb)).setText("v1.2.57 (457)" + (App.isDevServer()?" DEV":""));
		
		findViewById(R.id.button_share).setOnClickListener(view -> onShareClick(view));
		findViewById(R.id.button_fb_share).setOnClickListener(view -> onFbShareClick(view));
	}   

	
	
	private void showLeaderboard(View view) {
		LeaderboardActivity.launch(self, 0, AppPreferences.getUser().getCountry());
	}
	

	
	private void onLogoutClick(View view) {
		// The stopConnection that matches this call is in onLogoutSuccess.
		startConnection();
		// The push token goes while the session token still works; the sign-out follows either way.
		new DeviceUnregisterRequest((ServerSuccessListener) (url, entity, code) -> signOutOnServer(), error -> signOutOnServer())
				.setToken(FirebaseInstanceId.getInstance().getToken()).execute(self);
	}

	private void signOutOnServer() {
		// Local sign-out happens only through this success callback; nothing is cleared on the
		// device until the server confirms.
		new UserSignOutRequest(self, (ServerSuccessListener<SignOutUserEntity>)(response, entity, requestId) -> onLogoutSuccess(response, entity, requestId), null).execute(self, null, true);
	}
	/**
	 * Teardown in order: the session, the chat socket, App's handler, map location updates when a
	 * MapActivity instance exists, the takeLocationStarted flag, any pending interstitial, the
	 * connection state, and finally the crash-report user id.
	 */
	private void onLogoutSuccess(String response, SignOutUserEntity entity, int requestId) {
		SessionManager.signOut(self, false);
		ChatSocket.getInstance().disconnect();
		App.clearHandler(); 
		if(MapActivity.getInstance() != null) {
			MapActivity.getInstance().stopLocationUpdates();
		}
		MapActivity.takeLocationStarted = false;
		App.getInstance().clearInterstitialPending();
		stopConnection();
		Crashlytics.setUserIdentifier("unregistered");
	} 
	

	
	
	private void onShareClick(View view) { 
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);   
		// The subject puts the user's team name in quotes when hasTeamDetails() is true, and uses
		// the R.string.us text otherwise, between the two invite text parts.
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_text1) + (AppPreferences.getUser().hasTeamDetails()?getString(R.string.my_squad_) + "\"" + AppPreferences.getUser().team.name + "\"":getString(R.string.us)) + getString(R.string.invite_text2));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.website_url));
	    
		// The bundled feature graphic is decoded so that it can be stored in the media store and
		// attached by URI.
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.feature_graphic);

	    // Falls back to a plain text share when the image cannot be stored
	    String path = MediaStore.Images.Media.insertImage(getContentResolver(), icon, "", null);
	    if(path != null){
	        Uri screenshotUri = Uri.parse(path);
	        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
	        sharingIntent.setType("image/*");
	    } else {
	    	sharingIntent.setType("text/plain");
	    }  
	    
	    
	    
	    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_with)));
	}
	 
	private void onFbShareClick(View view) {

		// When the invite dialog cannot be shown, this button does nothing.
		if (com.facebook.share.widget.AppInviteDialog.canShow()) {  
			com.facebook.share.model.AppInviteContent content = new com.facebook.share.model.AppInviteContent.Builder()
	                .setApplinkUrl("https://link.example/app")
	                .setPreviewImageUrl("https://assets.example/images/feature_graphic1200x628.png")
	                .build();

			com.facebook.share.widget.AppInviteDialog.show(self, content);
		}
	}
}
