/*
 * Runs a weapon strike on the map screen as a single controller kept across attach calls: an arm
 * request fills the bomb popup with distance, energy and flight time, and a use request turns the
 * camera, drops the bomb view, and counts these values down to impact. When the fall ends, the
 * current move message decides the outcome: an interception status shows a toast, otherwise
 * hitTarget plays an explosion and floating rewards. interceptBomb flies a counter-missile into
 * the bomb instead. The loading spinner, the strike state and the move messages in App are shared
 * by all these steps.
 */
package io.takers.android.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import io.takers.android.R;
import io.takers.android.connectivity.ItemArmRequest;
import io.takers.android.connectivity.ItemUseRequest;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestObjects.LocationObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemArmResponseEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemUseResponseEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.MoveMessageEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.TerritoryEntity;

import util.logging.Logger;

public class BombStrikeController {
	/**
	 * Timing base in milliseconds; the fade, animation and long delays are multiples of it, so
	 * changing it rescales the whole strike timeline.
	 */
	final int shortDelay = 1000;
	final int fadeDuration = 2 * shortDelay;
	final int animDuration = fadeDuration;
	final int longDelay = 5 * shortDelay;

	/**
	 * Single shared controller; attach rebinds it to the current activity each time, so fields
	 * from an earlier strike stay live.
	 */
	private static BombStrikeController instance;

	private MapActivity mapActivity;

	private View bombView;
	/**
	 * Non-null only between the start of the fall and the run of moveTask; scheduleImpact uses
	 * this to tell whether a fall is still pending.
	 */
	private ViewPropertyAnimator fallAnimation;
	private Location srcLocation;
	private Location targetLocation;
	private CountDownTimer countdownTimer;
	private TerritoryEntity targetTerritory;
	private MediaPlayer fallingSound;
	private ItemEntity currentItem = null;
	/**
	 * Blocks a second arm request while one is pending; cleared by both the success and the error
	 * callback.
	 */
	private boolean armInFlight = false;
	private ValueAnimator targetingAnimator;
	/**
	 * Camera zoom when the fall began, reused by scheduleImpact so re-aiming the camera does not
	 * change the zoom.
	 */
	float savedZoom;
	private long strikeState = 0;
	private ValueAnimator loadingAnimator;
	/**
	 * Asks the spinner to stop; rotateLoading honours it only when the angle reaches a multiple of
	 * 120 degrees.
	 */
	private boolean stopLoading = false;

	/**
	 * Creates the controller on first use only; later calls reuse it and just swap in the given
	 * activity.
	 */
	public static BombStrikeController attach(MapActivity mapActivity) {
		if (instance == null) {
			instance = new BombStrikeController();
		}
		instance.mapActivity = mapActivity;
		return instance;
	}

	/**
	 * Posted at the end of the fall to decide between interception and impact.
	 */
	Runnable moveTask = () -> checkInterception();

	/**
	 * Clearing fallAnimation first turns any later scheduleImpact call into a no-op for this
	 * strike. Either interception status routes to the toast and clears the move messages;
	 * anything else, including a null move, goes to hitTarget.
	 */
	private void checkInterception() {
		fallAnimation = null;
		MoveMessageEntity currentMove = App.getCurrentMoveMessage();
		Logger.d("doMove>>>", "currentMove: " + currentMove);
		if (currentMove != null
				&& currentMove.hasStatus("antiDestroyerInterception")
				|| currentMove != null
				&& currentMove.hasStatus("antiMissileInterception")) {
			AppUtils.showToast("Intercepted");
			App.clearMoveMessages();
		} else {
			hitTarget();
		}
	}

	/**
	 * A spinner that is already running is kept, so repeated calls just cancel a pending stop. One
	 * full turn of 0 to 360 takes 2000 ms and repeats until stopLoading is seen.
	 */
	void startLoading() {
		stopLoading = false;
		if (loadingAnimator == null) {
			ImageView loading = mapActivity.findViewById(R.id.missile_loading);
			loadingAnimator = ValueAnimator.ofInt(0, 360);
			loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
			loadingAnimator.setInterpolator(new LinearInterpolator());
			loadingAnimator.setDuration(2000);
			loadingAnimator.addUpdateListener(a -> rotateLoading(loading, a));
			loadingAnimator.start();
		}
	}

	private void rotateLoading(ImageView loading, ValueAnimator a) {
		int angle = (int) a.getAnimatedValue();
		loading.setRotation(angle);
		// The spinner stops only at 0, 120, 240 or 360 degrees, so it always rests on one of these
		// angles instead of mid-turn.
		if (stopLoading && angle % 120 == 0) {
			loadingAnimator.removeAllUpdateListeners();
			loadingAnimator.cancel();
			loadingAnimator = null;
		}
	}

	boolean isBombPopupShown() {
		return mapActivity.isViewVisible(R.id.bomb_popup);
	}

	/**
	 * Sets strike state 0 and re-enables tilt gestures, which armItem turns off while the popup is
	 * shown.
	 */
	void resetUi() {
		setStrikeState(0);
		mapActivity.setInvisible(R.id.warning_popup);
		mapActivity.setInvisible(R.id.bomb_popup);
		mapActivity.googleMap.getUiSettings().setTiltGesturesEnabled(true);
	}

	/**
	 * With a null icon the popup and camera are left as they are, but the arm request is still
	 * sent. The popup is shown with the bomb layout hidden, and the map is flattened to tilt 0
	 * before gestures are locked. A call while a request is pending only updates the popup and
	 * sends nothing.
	 */
	void armItem(String itemId, Location dropLocation, Bitmap icon) {
		if (icon != null) {
			mapActivity.showView(R.id.bomb_popup);
			mapActivity.setInvisible(R.id.bomb_layout);
			ImageView weapon = mapActivity.findViewById(R.id.weapon);
			weapon.setImageBitmap(icon);
			// Flatten the map first
			mapActivity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
					CameraPosition.builder(mapActivity.googleMap.getCameraPosition()).tilt(0).build()));
			mapActivity.googleMap.getUiSettings().setTiltGesturesEnabled(false);
		}
		if (armInFlight) {
			return;
		}
		armInFlight = true;
		startLoading();
		new ItemArmRequest((ServerSuccessListener<ItemArmResponseEntity>) this::onArmSuccess, this::onArmError)
				.setDropLocation(dropLocation)
				.setCurrentLocation(mapActivity.lastFuseLocation)
				.setItemId(itemId)
				.execute(mapActivity);
	}

	/**
	 * Flight time is raised to at least 5 seconds; later the fall runs for this many seconds, and
	 * with 5 the wait before impact is 5000 - 4000 = 1000 ms, so it never goes negative. The
	 * clamped item is kept in currentItem for the countdown.
	 */
	private void onArmSuccess(String responseText, ItemArmResponseEntity response, int requestId) {
		armInFlight = false;
		stopLoading = true;
		if (response.item.properties.time.value < 5) {
			response.item.properties.time.value = 5;
		}
		currentItem = response.item;
		// The warning icon is shown only when the server sent at least one warning; its click
		// handler captures this response.
		mapActivity.setViewVisible(R.id.warning_icon, response.warnings.length > 0);
		mapActivity.setOnClick(R.id.warning_icon, v -> showArmWarning(response, v));
		mapActivity.setTextById(R.id.target_distance, DistanceFormatter.formatDistance(currentItem.properties.distance.value)
				+ " "
				+ mapActivity.getString(AppPreferences.isUnitMile() ? R.string.mi : R.string.km));
		mapActivity.setTextLong(R.id.energy_required, (long) currentItem.properties.energy.value);
		mapActivity.setTextInt(R.id.time, (int) this.currentItem.properties.time.value);
	}

	/**
	 * Only the first warning is used. The reasons notEnoughEnergy and targetOwner are replaced by
	 * local strings; any other reason shows the server message as sent.
	 */
	private void showArmWarning(ItemArmResponseEntity response, View v) {
		String message = response.warnings[0].message;
		switch (response.warnings[0].reason) {
			case "notEnoughEnergy":
				message = mapActivity.getString(R.string.warning_not_enough_energy);
				break;
			case "targetOwner":
				message = mapActivity.getString(R.string.warning_target_owner);
				break;
		}
		mapActivity.showView(R.id.warning_popup);
		mapActivity.setTextById(R.id.warning_text, message);
		// The popup background and both close buttons all just hide the popup.
		mapActivity.setOnClick(R.id.warning_popup, v1 -> dismissWarningPopup(v1));
		mapActivity.setOnClick(R.id.warning_close_button, v2 -> onWarningCloseClick(v2));
		mapActivity.setOnClick(R.id.warning_close_button1, v3 -> onWarningCloseClick1(v3));

	}

	private void dismissWarningPopup(View v) {
		mapActivity.setInvisible(R.id.warning_popup);
	}

	private void onWarningCloseClick(View v) {
		mapActivity.setInvisible(R.id.warning_popup);
	}

	private void onWarningCloseClick1(View v) {
		mapActivity.setInvisible(R.id.warning_popup);
	}

	/**
	 * Ends the spinner and frees the arm guard so the user can retry.
	 */
	private void onArmError(ServerRequestError error) {
		armInFlight = false;
		stopLoading = true;
		AppUtils.showServerError(mapActivity, error);
	}


	/**
	 * The locations and territory are stored before any check, so they change even when the method
	 * returns early.
	 */
	void useItem(String itemId, String itemName, Location srcLocation, TerritoryEntity territory) {
			// strikeState is -1 while the use request is pending, 1 once the fall starts, and 0
			// after resetUi.
			this.srcLocation = srcLocation;
			this.targetLocation = territory.getLocation();
			this.targetTerritory = territory;

			// get movement animation drawable and stop if needed!!
			int animId = mapActivity.getDrawableId(itemName + "2");
			// A zero drawable id for itemName followed by "2" stops here, before the strike state,
			// spinner or request are touched.
			if (animId == 0) {
				return;
			}
			setStrikeState(-1);
			startLoading();
			new ItemUseRequest(mapActivity, (ServerSuccessListener<ItemUseResponseEntity>) (a, b, c) -> onUseAnimationStart(animId, itemName, a, b, c), this::onUseError)
					.setItemId(itemId)
					.setSrcLocation(new LocationObject(srcLocation))
					.setDropLocation(new LocationObject(targetLocation))
					.execute(mapActivity);
	}

	/**
	 * Recenters on the player, then turns the map to the bearing from source to target so the bomb
	 * travels up the screen toward the target. The fall starts after shortDelay, the same 1000 ms
	 * the camera turn takes.
	 */
	private void onUseAnimationStart(int animationDrawable, String itemName, String responseText,
									 ItemUseResponseEntity response, int requestId) {
		mapActivity.moveToLocation(mapActivity.lastFuseLocation, false);
		float dir = srcLocation.bearingTo(targetLocation);
		CameraPosition position = CameraPosition.builder(mapActivity.googleMap.getCameraPosition()).tilt(0).bearing(dir).build();
		mapActivity.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), shortDelay, null);
		mapActivity.mapLayout.postDelayed(() -> startBombFall(response,
				animationDrawable, itemName), shortDelay);
	}

	private void startBombFall(ItemUseResponseEntity response,
							   int animationDrawable, String itemName) {
		stopLoading = true;
		showBombDrop(response, animationDrawable, itemName, response.item,
				() -> onUseSuccess(response));
	}

	/**
	 * Stores the move id from the response and checks its message for an interception. The used
	 * flag makes sure one message launches the counter-missile at most once.
	 */
	private void onUseSuccess(ItemUseResponseEntity response) {
		App.setCurrentMoveId(response.moveId);
		MoveMessageEntity currentMove = App.getCurrentMoveMessage();
		if (currentMove != null
				&& (currentMove.hasStatus("antiDestroyerInterception")
				|| currentMove.hasStatus("antiMissileInterception")) && !currentMove.used) {
			AppUtils.showToast("from UseItem response");
			currentMove.used = true;
			interceptBomb();
		}
	}

	/**
	 * A failed use request clears the strike state and popups, so no fall starts.
	 */
	private void onUseError(ServerRequestError error) {
		stopLoading = true;
		resetUi();
	}

	/**
	 * Refreshes user info when the response carries it and enables follow mode. The bomb is reset
	 * to full scale and placed at the screen bottom, and the flame animation is stopped and
	 * restarted so it loops from its first frame.
	 */
	private void showBombDrop(ItemUseResponseEntity response,
							  int animationDrawable, String itemName, ItemEntity item,
							  Runnable onFallStart) {
		if (response.user != null) {
			mapActivity.updateUserInfo(response.user);
		}
		mapActivity.setFollowMode(true);
		Point screenSize = AppUtils.getScreenSize();
		bombView = mapActivity.findViewById(R.id.bomb_layout);
		((ImageView) mapActivity.findViewById(R.id.bomb_image)).setImageResource(animationDrawable);
		ImageView fire = mapActivity.findViewById(R.id.bomb_fire);
		bombView.setScaleX(1);
		bombView.setScaleY(1);
		bombView.setY(screenSize.y);
		// fall animation
		fire.setBackground(mapActivity.missileFireAnimation);
		mapActivity.missileFireAnimation.setOneShot(false);
		mapActivity.missileFireAnimation.stop();
		mapActivity.missileFireAnimation.start();
		// Posting defers the rest until queued layout work has run, so the bomb view has a
		// measured height when runFallAnimation reads it.
		fire.post(() -> runFallAnimation(onFallStart, itemName, item));
	}

	/**
	 * onFallStart runs first, so an interception found in the use response can launch the
	 * counter-missile as the fall begins. The destroyer uses a whistle sound, all other items the
	 * missile sound. The camera moves onto the target with tilt 30 over the whole flight time
	 * while the countdown runs for the same duration.
	 */
	private void runFallAnimation(Runnable onFallStart, String itemName, ItemEntity item) {
		onFallStart.run();
		int height = bombView.getHeight();
		fallingSound = AppUtils.createPlayer(mapActivity, itemName.equals("destroyer") ? R.raw.sound_bomb_fallin_whistle_03 : R.raw.sound_missile_fallin);
		ImageView targeting = mapActivity.findViewById(R.id.missile_targeting);
		// Values 0 to 5 times 60 give six 60-degree steps per 500 ms cycle, so the reticle turns
		// in jumps and not smoothly.
		targetingAnimator = ValueAnimator.ofInt(0, 5);
		targetingAnimator.setRepeatCount(ValueAnimator.INFINITE);
		targetingAnimator.setInterpolator(new LinearInterpolator());
		targetingAnimator.setDuration(500);
		targetingAnimator.addUpdateListener(a ->
				rotateTargeting(targeting, a));
		targetingAnimator.start();

		// move the camera onto the bomb target
		savedZoom = mapActivity.googleMap.getCameraPosition().zoom;
		// Seconds to milliseconds: a time of 10 gives 10000 ms for the camera move and the
		// countdown.
		int duration = (int) item.properties.time.value * 1000;
		CameraPosition position = CameraPosition.builder(mapActivity.googleMap.getCameraPosition())
				.target(new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude())).tilt(30).zoom(savedZoom).build();
		setStrikeState(1);
		startCountdown(duration);
		mapActivity.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), duration, null);
		bombView.setVisibility(View.VISIBLE);
		Point target = AppUtils.getViewOffset(mapActivity.findViewById(R.id.centerPoint));

		// The fall takes animDuration (2000 ms). moveTask then waits duration - 4000 ms, and
		// hitTarget takes another 2000 ms. For 10000 ms that is 2000 + 6000 + 2000, so the impact
		// lands as the camera and countdown finish.
		fallAnimation = bombView.animate()
				.y(target.y + height)
				.setInterpolator(new LinearInterpolator()).setDuration(animDuration);
		fallAnimation.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// With the minimum time of 5 s this waits 5000 - 4000 = 1000 ms.
				bombView.postDelayed(moveTask, duration - 2 * fadeDuration);
			}
		});
	}

	private static void rotateTargeting(ImageView targeting, ValueAnimator a) {
		int angle = (int) a.getAnimatedValue();
		targeting.setRotation(angle * 60);
	}

	/**
	 * Only acts while a fall is pending. The camera is re-aimed at the target over 1000 ms, and
	 * the end listener is replaced so moveTask is posted shortDelay after the fall ends, instead
	 * of after duration - 4000.
	 */
	void scheduleImpact() {
		if (fallAnimation != null) {
			CameraPosition position = CameraPosition.builder(mapActivity.googleMap.getCameraPosition())
					.target(new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude()))
					.tilt(30).zoom(savedZoom).build();
			mapActivity.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), shortDelay, null);
			fallAnimation.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					bombView.postDelayed(moveTask, shortDelay);
				}
			});
		}
	}

	/**
	 * A running countdown is cancelled first, so only one timer updates the popup. Ticks come
	 * every 100 ms.
	 */
	private void startCountdown(int duration) {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new CountDownTimer(duration, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Distance and energy shrink with the remaining fraction: with duration 10000 and
				// 2500 ms left the factor is 0.25, so a distance of 8 shows as 2. Seconds are
				// truncated, so 2500 ms shows 2.
				float factor = (float) millisUntilFinished / duration;
				float d = currentItem.properties.distance.value * factor;
				mapActivity.setTextById(R.id.target_distance, DistanceFormatter.formatDistance(d)
						+ " "
						+ mapActivity.getString(AppPreferences.isUnitMile() ? R.string.mi : R.string.km));
				mapActivity.setTextLong(R.id.energy_required,
						(long) (currentItem.properties.energy.value * factor));
				mapActivity.setTextInt(R.id.time, (int) (millisUntilFinished/1000.));

			}

			@Override
			public void onFinish() {
				// The final distance is written as 0 followed directly by the unit, without the
				// space the ticks use.
				mapActivity.setTextById(R.id.target_distance, "0"
						+ mapActivity.getString(AppPreferences.isUnitMile() ? R.string.mi : R.string.km));
				mapActivity.setTextById(R.id.energy_required, "0");
				mapActivity.setTextById(R.id.time, "0");
			}
		};
		countdownTimer.start();
	}

	/**
	 * Moves the bomb from one height below the center point until it is centered on it, shrinking
	 * to a tenth of its size over animDuration (2000 ms). The impact work starts when this
	 * animation ends.
	 */
	private void hitTarget() {
		Point target = AppUtils.getViewOffset(mapActivity.findViewById(R.id.centerPoint));

		int height = bombView.getHeight();
		Logger.d("doMove>>>", "bomb start failing");
		bombView.animate()
				.y(target.y - height / 2)
                .scaleX(0.1f)
                .scaleY(0.1f)
				.setDuration(animDuration)
				.setInterpolator(new LinearInterpolator())
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
                        Logger.d("doMove>>>", "bomb end failing");
                        // The dome status picks a different sound and animation; the bomb
                        // explosion loops until its view is removed, while the dome one plays
                        // once.
                        boolean isDomePreventedAttack = App.getCurrentMoveStatus().equals("domePreventedAttack");
						Logger.d("doMove>>>", "isDomePreventedAttack" + "=" + isDomePreventedAttack);
                        targetingAnimator.cancel();
						resetUi();
						mapActivity.cameraMoving = false;
						mapActivity.missileFireAnimation.stop();
						AppUtils.releasePlayer(fallingSound);
						AppUtils.createPlayer(mapActivity, (!isDomePreventedAttack) ? R.raw.sound_bomb_explosion_3 : R.raw.dome_explosion);
						// The explosion view is square at 2.5 times the marker scale and centered
						// on the center point by its left and top margins.
						int explosionSize = (int) (2.5 * mapActivity.getMarkerScale());
						ImageView explosion = new ImageView(mapActivity);
						RelativeLayout.LayoutParams explosionParams = new RelativeLayout.LayoutParams(
								explosionSize, explosionSize);
						explosionParams.leftMargin = target.x - explosionSize / 2;
						explosionParams.topMargin = target.y - explosionSize / 2;
						explosionParams.rightMargin = -explosionSize;
						explosionParams.bottomMargin = -explosionSize;

						mapActivity.mapLayout.addView(explosion, explosionParams);
						if (!isDomePreventedAttack) {
							explosion.setBackground(mapActivity.bombExplosionAnimation);
							mapActivity.bombExplosionAnimation.stop();
							mapActivity.bombExplosionAnimation.setOneShot(false);
							mapActivity.bombExplosionAnimation.start();
						} else {
							explosion.setBackground(mapActivity.domeExplosionAnimation);
							mapActivity.domeExplosionAnimation.stop();
							mapActivity.domeExplosionAnimation.setOneShot(true);
							mapActivity.domeExplosionAnimation.start();
						}

						// Territory info is shown only when the target has a health value.
						if (targetTerritory.health != null) {
							mapActivity.showTerritoryInfo(targetTerritory, true);
						}
						mapActivity.mapLayout.removeView(bombView);
						// After 1000 ms the map data is refreshed, and only when that refresh
						// reports back is the explosion removed and the rewards shown.
						mapActivity.mapLayout.postDelayed(() -> refreshThenRemove(explosion), 1000);
					}

					private void refreshThenRemove(ImageView view) {
						Runnable onRefresh = () -> removeExplosion(view);
						mapActivity.refreshMapData(onRefresh);
					}

					// Rewards float out from where the explosion sat. Coins fly to the coin
					// counter at once; health and shield rise a quarter screen. Each shown item
					// delays the next: with coins, health and shield all non-zero the delays are
					// 0, 200 and 600 ms, and without coins they are 0 and 400 ms. The move
					// messages are cleared last, whether or not a move was found.
					private void removeExplosion(ImageView explosion) {
						Point screenSize = AppUtils.getScreenSize();
						Point origin = AppUtils.getViewOffset(explosion);
						mapActivity.mapLayout.removeView(explosion);
						mapActivity.setFollowMode(false);
						final MoveMessageEntity currentMove = App.getCurrentMoveMessage();
						int delay = 0;
						if (currentMove != null) {
							if (currentMove.getCoins() != 0) {
								Point target = AppUtils.getViewOffset(mapActivity.findViewById(R.id.user_coins));
								mapActivity.animateFloatingText(mapActivity.mapLayout, origin, target,
										currentMove.getCoins(), mapActivity.getColorRes(R.color.color_coins), 0,
										R.raw.sound_0012_ui_coins_pickup, R.drawable.coins, 2500, false);
								delay += 200;
							}
							if (currentMove.getHealth() != 0) {
								Point target = new Point(origin.x, origin.y - screenSize.y / 4);
								mapActivity.animateFloatingText(mapActivity.mapLayout, origin, target,
										currentMove.getHealth(), mapActivity.getColorRes(R.color.color_terri), delay,
										0, R.drawable.terri_health, 2500, true);
								delay += 400;
							}
							if (currentMove.getShield() != 0) {
								Point target = new Point(origin.x, origin.y - screenSize.y / 4);
								mapActivity.animateFloatingText(mapActivity.mapLayout, origin, target,
										currentMove.getShield(), mapActivity.getColorRes(R.color.color_terri), delay,
										0, R.drawable.terri_shield, 2500, true);
							}
						}
						App.clearMoveMessages();
					}
				}).start();
	}


	/**
	 * Returns with a toast when there is no current move message. The missile is added invisible
	 * at the layout's top-left corner, and its flight waits for a posted call so its width is
	 * known. Its end point is the center point shifted down by the bomb height.
	 */
	public void interceptBomb() {
		final MoveMessageEntity currentMove = App.getCurrentMoveMessage();
		if (currentMove == null) {
			AppUtils.showToast("interceptBomb called TWICE!");
			return;
		}
		Logger.d("doMove>>>", "interceptBomb()");
		Point targetPoint = AppUtils.getViewOffset(mapActivity.findViewById(R.id.centerPoint));
		final Bitmap missileBitmap = BitmapFactory.decodeResource(mapActivity.getResources(), R.drawable.anti_rocket2);

		Point startPoint = new Point(
				targetPoint.x,
				targetPoint.y + bombView.getHeight()
		);

		final ImageView missile = new ImageView(mapActivity);
		missile.setScaleType(ImageView.ScaleType.CENTER);
		RelativeLayout.LayoutParams missileParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		) ;

		missileParams.leftMargin = 0;
		missileParams.topMargin = 0;

		missile.setVisibility(View.INVISIBLE);
		missile.setImageBitmap(missileBitmap);
		mapActivity.mapLayout.addView(missile, missileParams);

		final MediaPlayer rocketSound = AppUtils.createPlayer(mapActivity, R.raw.sound_missile_fallin);
		// Wait for layout to compute dimensions
		missile.post(() ->
				animateMissile(missile, startPoint, currentMove, rocketSound)
		);
	}

	/**
	 * The missile's center starts at the layout origin and flies along the line to startPoint,
	 * stopping imgWidth short of it. For startPoint (300, 400) and imgWidth 50: norm 500, delta
	 * 0.1, dx 30, dy 40, so the view ends at (220, 310) with its center at (270, 360). The
	 * rotation is 180 minus atan(300/400), about 143 degrees, which points it along that line.
	 */
	private void animateMissile(final ImageView missile, Point startPoint, final MoveMessageEntity currentMove, final MediaPlayer rocketSound) {
		float imgWidth = missile.getWidth() / 2;

		// Calculate the angle between the two points
		double angle = Math.atan((1f * startPoint.x) / startPoint.y) * 180.0 / Math.PI;
		missile.setRotation(180f - (float) angle);

		missile.setX(-imgWidth);
		missile.setY(-imgWidth);
		missile.setVisibility(View.VISIBLE);

		// calc normal vector
		double norm = Math.sqrt(startPoint.x * startPoint.x + startPoint.y * startPoint.y);
		double delta = imgWidth / norm;
		double dx = delta * startPoint.x;
		double dy = delta * startPoint.y;

		missile.animate()
				.x((float) (startPoint.x - dx - imgWidth))
				.y((float) (startPoint.y - dy - imgWidth))
				.setInterpolator(new AccelerateInterpolator())
				.setDuration(currentMove.move.endIn.value * 1000)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// On contact the camera move and flames stop, the bomb and missile views
						// are removed, both sounds are released, and a 100 by 100 explosion is
						// centered on startPoint and plays once.
						mapActivity.googleMap.stopAnimation();
						mapActivity.missileFireAnimation.stop();
						mapActivity.mapLayout.removeView(bombView);
						mapActivity.mapLayout.removeView(missile);
						targetingAnimator.cancel();
						resetUi();
						AppUtils.releasePlayer(fallingSound);
						AppUtils.releasePlayer(rocketSound);
						AppUtils.createPlayer(mapActivity, R.raw.sound_bomb_explosion_3);
						ImageView explosion = new ImageView(mapActivity);
						RelativeLayout.LayoutParams explosionParams = new RelativeLayout.LayoutParams(
								100, 100);
						explosionParams.leftMargin = startPoint.x-50;
						explosionParams.topMargin = startPoint.y-50;
						explosionParams.rightMargin = -100;
						explosionParams.bottomMargin = -100;
						mapActivity.mapLayout.addView(explosion, explosionParams);
						explosion.setBackground(mapActivity.bombExplosionAnimation);
						mapActivity.bombExplosionAnimation.stop();
						mapActivity.bombExplosionAnimation.setOneShot(true);
						mapActivity.bombExplosionAnimation.start();
						mapActivity.mapLayout.postDelayed(() -> refreshThenClear(explosion), 1000);
						// A second removal at 5000 ms runs whether or not the map refresh has
						// called back by then; any exception it throws is ignored.
						mapActivity.mapLayout.postDelayed(() -> clearExplosionSafely(explosion), 5000);
					}

					private void refreshThenClear(ImageView view) {
						Runnable onRefresh = () -> clearExplosion(view);
						mapActivity.refreshMapData(onRefresh);
					}

					private void clearExplosion(ImageView view) {
						mapActivity.mapLayout.removeView(view);
						mapActivity.setFollowMode(false);
						mapActivity.cameraMoving = false;
					}

					private void clearExplosionSafely(ImageView view) {
						try {
							mapActivity.mapLayout.removeView(view);
							mapActivity.setFollowMode(false);
							mapActivity.cameraMoving = false;
						} catch (Exception ex) {
							return;
						}
					}

				}).start();
	}

	/**
	 * Holds -1, 0 or 1 as set by useItem, runFallAnimation and resetUi.
	 */
	long getStrikeState() {
		return strikeState;
	}

	void setStrikeState(long strikeState) {
		this.strikeState = strikeState;
	}

}
