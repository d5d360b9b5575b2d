/*
 * Five on/off switches cover music, sound effects, notifications, online-status visibility and
 * speed units. Each starts from its AppPreferences value and writes back to it when toggled. Each
 * switch's own text shows its state (on/off, or mph/km/h for units) and is refreshed on every
 * change. Music also starts or pauses playback at once, and the notifications and online-status
 * switches also send their new value to the server.
 */
package io.takers.android.ui.activities;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import io.takers.android.R;
import io.takers.android.connectivity.NotificationsStatusUpdateRequest;
import io.takers.android.connectivity.OnlineStatusVisibilityUpdateRequest;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.base.BaseActivity;

public class SettingsGeneralActivity extends BaseActivity {    
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_general);
		 
		CheckBox toggleMusic = findViewById(R.id.toggle_music);
		// The stored state is set before the listener is attached, so restoring it does not fire a
		// handler, save the preference again or send a server request.
		toggleMusic.setChecked(AppPreferences.isMusicEnabled());
		toggleMusic.setText(toggleMusic.isChecked()?getString(R.string.on):getString(R.string.off));
		toggleMusic.setOnCheckedChangeListener((buttonView, isChecked) -> onMusicToggled(toggleMusic, buttonView, isChecked));
		
		CheckBox toggleSoundEffects = findViewById(R.id.toggle_sound_effects);
		toggleSoundEffects.setChecked(AppPreferences.isSoundEffectsEnabled());
		toggleSoundEffects.setText(toggleSoundEffects.isChecked()?getString(R.string.on):getString(R.string.off));
		toggleSoundEffects.setOnCheckedChangeListener((buttonView, isChecked) -> onSoundEffectsToggled(toggleSoundEffects, buttonView, isChecked));
		
		CheckBox toggleNotifications = findViewById(R.id.toggle_notifications);
		toggleNotifications.setChecked(AppPreferences.isNotificationsEnabled());
		toggleNotifications.setText(toggleNotifications.isChecked()?getString(R.string.on):getString(R.string.off));
		toggleNotifications.setOnCheckedChangeListener((buttonView, isChecked) -> onNotificationsToggled(toggleNotifications, buttonView, isChecked));
		 
		CheckBox toggleOnlineStatusVisible = findViewById(R.id.toggle_online_status_visible);
		toggleOnlineStatusVisible.setChecked(AppPreferences.isOnlineStatusVisible());
		toggleOnlineStatusVisible.setText(toggleOnlineStatusVisible.isChecked()?getString(R.string.on):getString(R.string.off));
		toggleOnlineStatusVisible.setOnCheckedChangeListener((buttonView, isChecked) -> onOnlineStatusToggled(toggleOnlineStatusVisible, buttonView, isChecked));
		
		CheckBox toggleUnits = findViewById(R.id.toggle_units);
		toggleUnits.setChecked(AppPreferences.isUnitMile());
		// Checked means miles and shows mph; unchecked shows km/h.
		toggleUnits.setText(getString(toggleUnits.isChecked()?R.string.mph:R.string.km_h));
		toggleUnits.setOnCheckedChangeListener((buttonView, isChecked) -> onUnitsToggled(toggleUnits, buttonView, isChecked));
	}

	/**
	 * Each handler takes the CheckBox itself so it can relabel it; buttonView is that same view
	 * and is not used.
	 */
	private void onMusicToggled(CheckBox toggleMusic, CompoundButton buttonView, boolean isChecked) {
		AppPreferences.setMusicEnabled(isChecked);
		toggleMusic.setText(getString(isChecked?R.string.on:R.string.off));
		// Playback follows the switch at once, in addition to the saved preference.
		if(isChecked) {
			App.playMusic(self);
		} else {
			App.pauseMusic();
		}
	}
	
	private void onSoundEffectsToggled(CheckBox toggleSoundEffects, CompoundButton buttonView, boolean isChecked) {
		AppPreferences.setSoundEffectsEnabled(isChecked);
		toggleSoundEffects.setText(getString(isChecked?R.string.on:R.string.off));
	}
	
	private void onNotificationsToggled(CheckBox toggleNotifications, CompoundButton buttonView, boolean isChecked) {
		AppPreferences.setNotificationsEnabled(isChecked);
		toggleNotifications.setText(getString(isChecked?R.string.on:R.string.off));
		
		// Sent with null listeners, so the server's reply is not handled here; the local
		// preference is already saved whatever the outcome.
		new NotificationsStatusUpdateRequest(null, null).setStatus(isChecked).execute(self);
	}
	
	private void onOnlineStatusToggled(CheckBox toggleOnlineStatusVisible, CompoundButton buttonView, boolean isChecked) {
		AppPreferences.setOnlineStatusVisible(isChecked);
		toggleOnlineStatusVisible.setText(getString(isChecked?R.string.on:R.string.off));
		
		// Same order as notifications: the local preference first, then the server request with no
		// listeners.
		new OnlineStatusVisibilityUpdateRequest(null, null).setStatus(isChecked).execute(self);
	}
	

	/**
	 * Only the stored unit and the label change; units send no server request.
	 */
	private void onUnitsToggled(CheckBox toggleUnits, CompoundButton buttonView, boolean isChecked) { 
		AppPreferences.setUnitMile(isChecked);
		toggleUnits.setText(getString(isChecked?R.string.mph:R.string.km_h));
	}
}
