/*
 * Holds app-wide state and helpers shared by every screen. onCreate stores the single instance,
 * reads display metrics and sets up image caching, ads, crash reporting, a connectivity receiver
 * and tracking of the resumed activity. Most static helpers reach state through getInstance(), so
 * they need onCreate to have run first. Network calls go through one lazily built Volley queue,
 * and each request is tagged so callers can cancel by tag. Click binders send follow, chat and
 * team requests and update views on success; the class also keeps interstitial pacing,
 * rewarded-video state, music, the server clock offset and a list of move messages looked up by
 * move id.
 */
package io.takers.android.globals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;
import io.takers.android.R;
import io.takers.android.connectivity.ConnectionChangeReceiver;
import io.takers.android.adapters.AvatarLoader;
import io.takers.android.adapters.SimpleCallback;
import io.takers.android.connectivity.GetChatIdRequest;
import io.takers.android.connectivity.JoinToTeamRequest;
import io.takers.android.connectivity.UserEntityRequest;
import io.takers.android.connectivity.UserFollowAddRequest;
import io.takers.android.connectivity.UserFollowDeleteRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.ChatIdEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemsArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.JoinTeamEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.MoveMessageEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamShallowEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserShallowEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.ChatActivity;
import io.takers.android.ui.activities.MapActivity;
import io.takers.android.ui.activities.PopupLeaveTeamActivity;
import io.takers.android.ui.activities.PopupSeeAdEarnCoinsActivity;
import io.takers.android.ui.activities.PopupStartNewChatActivity;
import io.takers.android.ui.activities.SplashActivity;
import io.takers.android.ui.activities.TeamDetailsActivity;
import io.takers.android.ui.activities.UserProfileActivity;
import io.takers.android.ui.activities.base.BaseActivity;

import util.logging.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class App extends MultiDexApplication {
	public static final String TAG = "App";
	public static boolean enabled = true;
	public static com.facebook.AccessToken facebookAccessToken = null;

	private static App instance;

	/**
	 * Last resumed activity, set by the lifecycle callback in onCreate; it is not cleared on pause
	 * or destroy, so it keeps pointing at that activity until another one resumes.
	 */
	private static Activity currentActivity = null;

	public InterstitialAd interstitialAd;
	public RewardedVideoAd rewardedVideoAd;
	public ConnectivityManager connectivityManager;
	public WindowManager windowManager; // used to get display metrics
	public static DisplayMetrics displayMetrics; // metrics of the default display

	/* queued move messages */
	public ArrayList<MoveMessageEntity> moveMessages = new ArrayList<>();
	/**
	 * Id used by getCurrentMoveMessage and getCurrentMoveStatus to pick one entry out of
	 * moveMessages; clearMoveMessages resets it to null.
	 */
	private String currentMoveId = null;

	/** set when an interstitial ad is due to be shown */
	public boolean interstitialPending = false;
	/**
	 * Minimum gap between two interstitial flags set by markInterstitialDue.
	 */
	final long adIntervalMillis = 60 * 1000; /*60 seconds */
	/**
	 * Starts at 0, so the first markInterstitialDue call always passes the interval check.
	 */
	long lastAdTimeMillis = 0;

	/**
	 * Set to true by the rewarded-video listener when the user earns the reward; nothing in this
	 * class resets it.
	 */
	public boolean rewardEarned = false;

	private RequestQueue requestQueue;
	private static long serverTimeOffset; // difference between server time and local time

	/**
	 * Tags the request before queuing it so that cancelRequests(tag) can later drop every pending
	 * request queued with an equal tag.
	 */
	public static <T> void enqueueRequest(Request<T> request, Object tag) {
		request.setTag(tag);
		App.getInstance().getRequestQueue(request.getUrl()).add(request);
	}

	/**
	 * Returns "" both when the item list has not been stored (an analytics event is logged in that
	 * case) and when no item has the given code, so callers can concatenate the result without a
	 * null check.
	 */
	public static String getItemMoneyAmount(String itemCode) {
		ItemsArray otherItemsArray = AppPreferences.getOtherItemsArray();
		if (otherItemsArray == null) {
			Answers.getInstance().logCustom(new CustomEvent("otherItemsArray is null"));

			return "";
		}

		ItemEntity item = otherItemsArray.getItemByCode(itemCode);

		return item == null ? "" : item.moneyAmount; // money amount of the item
	}

	public static synchronized App getInstance() {
		return instance;
	}

	/**
	 * Does nothing if no request was ever queued, because the queue is only created on first use.
	 */
	public static void cancelRequests(Object tag) {
		if (App.getInstance().requestQueue != null) {
			App.getInstance().requestQueue.cancelAll(requestFilterForTag(tag));
		}
	}

	/**
	 * Builds the matcher used by cancelAll: untagged requests never match, and each tagged request
	 * checked is logged before its tag is compared with equals.
	 */
	private static RequestQueue.RequestFilter requestFilterForTag(final Object tag) {
		return new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				if (request.getTag() != null) {
					Logger.log(">>>>", "Pending request of: " + request.getTag().toString() + " " + request.getUrl());
					return request.getTag().equals(tag);
				}
				return false;
			}
		};
	}

	static MediaPlayer musicPlayer;
	static boolean musicPlaying = false;

	/**
	 * The musicPlaying flag stops a second start while music already plays, and nothing starts
	 * when the music preference is off.
	 */
	public static void playMusic(Activity context) {
		if (musicPlaying || !AppPreferences.isMusicEnabled())
			return;

		// The player is built once and reused, looping at 40% volume on both channels; pauseMusic
		// keeps it so a later playMusic resumes it.
		if (musicPlayer == null) {
			musicPlayer = MediaPlayer.create(context, R.raw.takers_music);
			musicPlayer.setLooping(true);
			musicPlayer.setVolume(.4f, .4f);
		}

		musicPlayer.start();
		musicPlaying = true;
	}

	public static void pauseMusic() {
		if (musicPlaying) {
			musicPlayer.pause();
			musicPlaying = false;
		}
	}

	public static Handler handler;

	/**
	 * Passing null removes every pending callback and message on the shared handler.
	 */
	public static void clearHandler() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Reads the server time header in the device's default time zone; if the header is missing or
	 * cannot be parsed the exception is caught and the previous offset stays.
	 */
	public static void syncServerTime(NetworkResponse response) {

		String data = response.headers.get("X-Server-Datetime");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date serverTime = sdf.parse(data);
			// Positive when the server clock is ahead, for example a server time 5 s ahead of the
			// device gives an offset of 5000 ms.
			serverTimeOffset = serverTime.getTime() - System.currentTimeMillis();
		} catch (Exception e) {
		}
	}

	public static long getServerTimeOffset() {
		return serverTimeOffset;
	}

	/**
	 * Compares a fixed local string, so with the value shown this returns false and debug-only
	 * setup in onCreate is skipped.
	 */
	public static boolean isDebugBuild() {
		String statusBuild = "release";
		return "debug".equals(statusBuild);
	}

	/**
	 * Like isDebugBuild, this depends only on the fixed string; with "prod" it returns false and
	 * isProdServer returns true.
	 */
	public static boolean isDevServer() {
		String serverEnvironment = "prod";
		return "dev".equals(serverEnvironment);
	}

	public static boolean isProdServer() {
		return !isDevServer();
	}

	/**
	 * Creates the Volley queue on first call and returns the same queue on every later call.
	 */
	public RequestQueue getRequestQueue(String url) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	    // Stored before anything else so that getInstance(), and every static helper using it,
	    // works for the rest of startup.
	    instance = this;
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		// Metrics are captured once at startup and kept in the static field.
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		// The crash screen is installed only for debug builds and restarts at the splash screen.
		if (isDebugBuild()) {
			cat.ereza.customactivityoncrash.CustomActivityOnCrash.install(this);
			cat.ereza.customactivityoncrash.CustomActivityOnCrash.setRestartActivityClass(SplashActivity.class);
			cat.ereza.customactivityoncrash.CustomActivityOnCrash.setShowErrorDetails(isDebugBuild());
		}

		// Set up Picasso cache
		Picasso.Builder picassoBuilder = new Picasso.Builder(this);
		// Disk cache limit is Integer.MAX_VALUE bytes while the memory cache is an LRU of
		// 10,000,000 bytes; the built instance becomes Picasso's singleton, so later Picasso calls
		// use these caches.
		picassoBuilder.downloader(
				new OkHttpDownloader(this, Integer.MAX_VALUE));
		picassoBuilder.memoryCache(new LruCache(10000000)); // 10MB
		Picasso picasso = picassoBuilder.build();
		picasso.setIndicatorsEnabled(false);
		picasso.setLoggingEnabled(false);

		Picasso.setSingletonInstance(picasso);

		MobileAds.initialize(this, getString(R.string.admob_app_id));

		// The Crashlytics kit will be initialized with this configuration.
		Fabric.with(this, new Crashlytics(), new Answers());

		// Since Android 7 a manifest receiver no longer gets connectivity changes.
		registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Only onActivityResumed does any work; it records the resumed activity for
		// getCurrentActivity and for the crash screen's last-activity name.
		registerActivityLifecycleCallbacks(
				new Application.ActivityLifecycleCallbacks() {
					@Override
					public void onActivityCreated(Activity activity , Bundle savedInstanceState) {}

					@Override
					public void onActivityStarted(Activity activity) {}

					@Override
					public void onActivityResumed(Activity activity) {
						currentActivity = activity;

						cat.ereza.customactivityoncrash.CustomActivityOnCrash.lastResumedActivityName = currentActivity.getLocalClassName();
					}

					@Override
					public void onActivityPaused(Activity activity) {}

					@Override
					public void onActivityStopped(Activity activity) {}

					@Override
					public void onActivitySaveInstanceState(Activity activity , Bundle outState) {}

					@Override
					public void onActivityDestroyed(Activity activity) {}
				});


	}

	/**
	 * Matches the exact class only, so a subclass of aClass does not count.
	 */
	public boolean isCurrentActivity(Class aClass) {
		return currentActivity != null && currentActivity.getClass().equals(aClass);
	}

	public String getServerUrl() {
		String baseURL =
				getApplicationContext()
						.getString(isDebugBuild() ? R.string.server_url_debug : R.string.server_url_release);

		// For example an API version of "2" yields the base URL followed by "/v2/".
		String versionPart = "/v" + getApplicationContext().getString(R.string.api_version_nb) + "/";

		return baseURL + versionPart;
	}

	public String getClientId() {
		return getApplicationContext().getString(R.string.client_id);
	}



	public String getClientSecret() {
		return getApplicationContext().getString(R.string.client_secret);
	}


	/**
	 * binds up the follow button and callback<br>
	 * callback called after unfollowing<br>
	 */
	public static void bindFollowButton(final BaseActivity activity, UserShallowEntity user, final
	ImageView followImageView, SimpleCallback callback) {
		// Init follow button drawable

		if (user.isMe()) {
			followImageView.setVisibility(View.INVISIBLE);
			return;
		} else {
			followImageView.setVisibility(View.VISIBLE);
		}

		// The icon reflects the cached following flag, which toggleFollow updates only after the
		// server confirms.
		followImageView.setImageResource(user.following ? R.drawable.following_icon : R.drawable.follow_icon);

		followImageView.setOnClickListener(view -> toggleFollow(activity, user, followImageView, callback, view));
	}

	private static void toggleFollow(BaseActivity activity, UserShallowEntity user, ImageView followImageView,
																	 SimpleCallback callback, View view) {
		// Sends a delete when the user is already followed and an add otherwise; on success the
		// cached flag and icon flip, and the callback runs only on the unfollow path.
		activity.startConnection();
		if (user.following) {
			new UserFollowDeleteRequest(new ServerSuccessListener<JsonEntity>() {
				@Override
				public void onSuccessResponse(String response, JsonEntity entity, int
						requestId) {
					// Success

					activity.stopConnection();

					user.following = false;
					followImageView.setImageResource(R.drawable.follow_icon);

					if (callback != null) {
						callback.run();
					}
				}
			}, null)
					.setFollowId(String.valueOf(user.userId))
					.execute(activity);
		} else {
			new UserFollowAddRequest(new ServerSuccessListener<JsonEntity>() {
				@Override
				public void onSuccessResponse(String response, JsonEntity entity, int
						requestId) {
					// Success
					activity.stopConnection();

					user.following = true;
					followImageView.setImageResource(R.drawable.following_icon);
				}
			}, null)
					.setFollowId(String.valueOf(user.userId))
					.execute(activity);
		}
	}


	public static void bindChatButton(final BaseActivity activity, final UserShallowEntity user,
									  ImageView chatImageView) {
		if (user.isMe()) {
			chatImageView.setVisibility(View.INVISIBLE);
			return;
		} else {
			chatImageView.setVisibility(View.VISIBLE);
		}

		chatImageView.setOnClickListener(view -> openChat(activity, user, view));
	}

	/**
	 * Asks the server for the chat id with this user and opens the chat on success; a
	 * "chatNotExists" error opens the popup to start a new chat instead, and other errors are not
	 * handled here.
	 */
	private static void openChat(BaseActivity activity, UserShallowEntity user, View view) {
		activity.startConnection();
		new GetChatIdRequest(new ServerSuccessListener<ChatIdEntity>() {
			@Override
			public void onSuccessResponse(String response, ChatIdEntity entity, int
					requestId) {
				// Success
				activity.stopConnection();

				ChatActivity.start(activity, entity.chatId, user.username, user.picture, true, user);
			}
		}, new ServerErrorListener() {
			@Override
			public void onErrorResponse(ServerRequestError error) {
				if (error.reasonIs("chatNotExists")) {
					activity.startActivity(
							new Intent(activity, PopupStartNewChatActivity.class)
									.putExtra("extra_shallow_user", user));
				}
			}
		})
				.setUserId(user.userId)
				.execute(activity);
	}

	/**
	 * Two steps in order: join the team, then reload the user with counts so the stored profile
	 * includes the new team before the map restarts.
	 */
	public void joinTeam(final Activity activity, String teamId) {
		AppUtils.showProgressDefault(activity);

		new JoinToTeamRequest(new ServerSuccessListener<JoinTeamEntity>() {
			@Override
			public void onSuccessResponse(String response, JoinTeamEntity entity, int
					requestId) {
				// Success

				new UserEntityRequest(new ServerSuccessListener<UserEntity>() {
					@Override
					public void onSuccessResponse(String response, UserEntity userEntity, int
							requestId) {
						AppUtils.dismissProgress();

						// Saves the refreshed user before the map is relaunched so the new screen
						// reads the updated team membership.
						AppPreferences.setUser(userEntity, true);

						// NEW_TASK with CLEAR_TASK drops the existing back stack so the map starts
						// fresh.
						activity.startActivity(
								new Intent(activity, MapActivity.class).setFlags(Intent
										.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
					}
				}, new ServerErrorListener() {
					@Override
					public void onErrorResponse(ServerRequestError error) {
						error.getServerRequestErrorJson();

						// Not enough XP gets a dedicated popup; any other error goes to the
						// generic server error display.
						if (error.reasonIs("notEnoughXp")) {
							AppUtils.startPopupError(
									activity,
									getString(R.string.app_name),
									activity.getString(R.string.not_enough_xp_no_join_team));
						} else {
							AppUtils.showServerError(activity, error);
						}
					}
				})
						.setIncludeCounts(true)
						.setUserId(AppPreferences.getUserId2())
						.execute(activity, null, true);
			}
		}, null)
				.setTeamId(teamId)
				.execute(activity);
	}

	/** open confirm leave/join popup if team is not open else check xp to join team*/
	public void checkXpAndJoinTeam(final Activity activity, final TeamShallowEntity team) {
		// check team has no opened minXp -> open to join else check user xp and return
		// error if user does not have enough xp
		if (team.openedMinXp.equals("0")) {
			// open to join
			promptLeaveOrJoinTeam(activity, team);
		} else {
			// check user xp enough to join team
			new UserEntityRequest(new ServerSuccessListener<UserEntity>() {
				@Override
				public void onSuccessResponse(String response, UserEntity userEntity, int
						requestId) {
					// Both values are strings from the server; a non-numeric value throws
					// NumberFormatException, which is caught and printed, so no popup appears.
					// Example: points "120" and openedMinXp "100" passes and moves on to the join
					// prompt.
					try {
						if (Integer.parseInt(userEntity.points) >= Integer.parseInt(team.openedMinXp)) {
							promptLeaveOrJoinTeam(activity, team); // enough xp can leave or join
							// team
						} else {
							String notEnoughXp = String.format(
									getString(R.string.not_enough_xp_no_join_team), team
											.openedMinXp);
							AppUtils.startPopupError(activity, App.this.getString(R.string.app_name), notEnoughXp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, null)
					.setIncludeCounts(true)
					.setUserId(AppPreferences.getUserId2())
					.execute(activity);
		}
	}

	private void promptLeaveOrJoinTeam(final Activity activity, TeamShallowEntity team) {
		// A user who already has a team must confirm through the leave popup, which receives the
		// "join_team" operation and team id; a user without a team joins directly.
		if (AppPreferences.getUser().hasTeamDetails()) {
			activity.startActivity(
					new Intent(activity, PopupLeaveTeamActivity.class)
							.putExtra("extra_operation",
									"join_team")
							.putExtra("extra_team_id", team.teamId));
		} else {
			App.getInstance().joinTeam(activity, team.teamId);
		}
	}

	/**
	 * Loads the avatar image into the view and, if obj is given,
	 * opens its user or team profile on click
	 */
	public static void bindImageWithClick(ImageView civ, String imageUrl, boolean isUser, final
	Object obj) {
		AvatarLoader.loadAvatar(civ, imageUrl, isUser);
		// Listen click
		if (obj != null) {
			civ.setOnClickListener(view -> onImageClicked(obj, isUser, view));
		}
	}

	private static void onImageClicked(Object obj, boolean isUser, View view) {
		App.openProfile(App.getInstance().getCurrentActivity(), obj, isUser);
	}

	/** opens either user or team profile activity based on obj class (userShallowEntity or teamShallowEntity)
	 * or will open user or team profile id if obj is a string and isUser argument*/
	public static void openProfile(Activity activity, Object obj, boolean isUser) {
		// Dispatches on the runtime type; isUser is consulted only when obj is a String id, and
		// any other type does nothing.
		if (obj instanceof UserShallowEntity)
			UserProfileActivity.openProfile(activity, ((UserShallowEntity) obj).userId);
		else if (obj instanceof TeamShallowEntity)
			TeamDetailsActivity.open(activity, ((TeamShallowEntity) obj).teamId);
		else if (obj instanceof String) {
			if (isUser)
				UserProfileActivity.openProfile(activity, (String) obj);
			else
				TeamDetailsActivity.open(activity, (String) obj);
		}
	}

	/**
	 * Format a distance in meters to a nice string
	 */
	public static String formatDistance(Activity context, double originalMeters) {
		// Example with miles: 400 m is below 500, so 400 × 3.2808 = 1312.32 is shown as "1312.3"
		// feet; 2000 m gives 2000 × 0.00062137 = 1.24274, shown as "1.2" miles.
		if (AppPreferences.isUnitMile()) {
			if (originalMeters < 500) {
				return new DecimalFormat("###.#").format(originalMeters * 3.2808)
						+ " " + context.getString(R.string.ft);
			} else {
				return new DecimalFormat("###.#").format(originalMeters * 0.00062137)
						+ " " + context.getString(R.string.mi);
			}
		} else {
			// Example in metric: 1000 m stays in meters as "1000", while 2500 m is divided by 1000
			// and shown as "2.5" km.
			if (originalMeters < 1500) {
				return new DecimalFormat("###.#").format(originalMeters) + " "
						+ context.getString(R.string.meter);
			} else {
				return new DecimalFormat("###.#").format(originalMeters / 1000) + " "
						+ context.getString(R.string.km);
			}
		}
	}

	/** to decide if we should show ads or not */
	public void markInterstitialDue() {
		// Sets the pending flag at most once per 60 s: a call 30 s after the last flag does
		// nothing, a call 61 s after sets it again and restarts the interval.
		if (System.currentTimeMillis() - lastAdTimeMillis > adIntervalMillis) {
			lastAdTimeMillis = System.currentTimeMillis();
			getInstance().interstitialPending = true;
		}
	}

	public void clearInterstitialPending() {
		getInstance().interstitialPending = false;
	}

	public void initInterstitialAd() {
		// Built only once; the listener reloads an ad after each close so a fresh one is ready for
		// the next show.
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(this);

			interstitialAd.setAdUnitId(getString(R.string.admob_unit_id));

			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int i) {
					AppUtils.showDebugToast("onAdFailedToLoad", Toast.LENGTH_SHORT);
				}

				@Override
				public void onAdLeftApplication() {
					AppUtils.showDebugToast("onAdLeftApplication", Toast.LENGTH_SHORT);
				}

				@Override
				public void onAdOpened() {
					AppUtils.showDebugToast("onAdOpened", Toast.LENGTH_SHORT);
				}

				@Override
				public void onAdLoaded() {
					AppUtils.showDebugToast("onAdLoaded", Toast.LENGTH_SHORT);
				}

				@Override
				public void onAdClosed() {
					AppUtils.showDebugToast("onAdClosed", Toast.LENGTH_SHORT);

					// Load the next interstitial.
					App.getInstance().loadNextInterstitial();
				}
			});
			loadNextInterstitial();
		}
	}

	/**
	 * Requires initInterstitialAd to have run, since it uses interstitialAd directly.
	 */
	public void loadNextInterstitial() {
		AppUtils.showDebugToast("loadNextAd()", Toast.LENGTH_SHORT);
		AdRequest adRequest = buildAdRequest();
		interstitialAd.loadAd(adRequest);
	}

	public void initRewardedVideo(MapActivity activity) {

		// Use an activity context to get the rewarded video instance.
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
		// The button stays hidden until an ad loads; closing the ad, leaving the app or a failed
		// load hides it again and immediately requests another ad.
		rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
				AppUtils.showDebugToast("onRewardedVideoAdLoaded", Toast.LENGTH_SHORT);

				// The label shows the coin amount configured for the "video_ad" item, or just "+"
				// when that item cannot be found.
				activity.showView(R.id.video_add);
				activity.setTextById(R.id.video_add, "+" + App.getItemMoneyAmount
						("video_ad"));
			}

			@Override
			public void onRewardedVideoAdOpened() {
				AppUtils.showDebugToast("onRewardedVideoAdOpened", Toast.LENGTH_SHORT);
			}

			@Override
			public void onRewardedVideoStarted() {
				AppUtils.showDebugToast("onRewardedVideoStarted", Toast.LENGTH_SHORT);
			}

			@Override
			public void onRewardedVideoAdClosed() {
				AppUtils.showDebugToast("onRewardedVideoAdClosed", Toast.LENGTH_SHORT);

				// Hide video ad icon when ad is closed
				activity.hideView(R.id.video_add);

				// preload next reward video
				loadRewardedVideo();
			}

			@Override
			public void onRewarded(RewardItem rewardItem) {
				AppUtils.showDebugToast("onRewarded! currency: " + rewardItem.getType() + "  amount: "
						+ rewardItem.getAmount(), Toast.LENGTH_SHORT);

				// Reward the user.
				rewardEarned = true;
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
				AppUtils.showDebugToast("onRewardedVideoAdLeftApplication", Toast.LENGTH_SHORT);

				// Hide video ad icon
				activity.hideView(R.id.video_add);
				loadRewardedVideo();
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int i) {
				AppUtils.showDebugToast("onRewardedVideoAdFailedToLoad", Toast.LENGTH_SHORT);

				// Hide video ad icon
				activity.hideView(R.id.video_add);

				loadRewardedVideo();
			}

			@Override
			public void onRewardedVideoCompleted() {}
		});

		// First load, but hide button at first
		activity.hideView(R.id.video_add);
		// Hidden before the first load so the button only shows once onRewardedVideoAdLoaded
		// fires.
		loadRewardedVideo();

		// Listen click
		activity
				.findViewById(R.id.video_add)
				.setOnClickListener(view -> openRewardedVideoPopup(activity, view));
	}

	/**
	 * Request code 2 lets the map activity identify the result coming back from the popup.
	 */
	private static void openRewardedVideoPopup(MapActivity activity, View view) {
		// Show popup
		activity.startActivityForResult(
				new Intent(activity, PopupSeeAdEarnCoinsActivity.class), 2);
	}

	/**
	 * Requires initRewardedVideo to have run first, since rewardedVideoAd is only assigned there.
	 */
	public void loadRewardedVideo() {
		AdRequest adRequest = buildAdRequest();
		rewardedVideoAd.loadAd(getString(R.string.admob_rewarded_video_unit_id), adRequest);
	}

	/**
	 * Both interstitial and rewarded loads use this builder, so the listed test devices get test
	 * ads for both.
	 */
	public AdRequest buildAdRequest() {
		// Ad request with our test devices
		return new AdRequest.Builder()
				.addTestDevice("90DD57DA2F2D868695525C0E3E88B81D")
				.addTestDevice("9F1B03B74EBD6D4E641C213FC6ECDFA8")
				.addTestDevice("F54F171A765342C11D53C6E1F8467ED7")
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.build();
	}


	/**
	 * Duplicates are not checked, so two messages with the same move id can coexist and lookups
	 * return the first one added.
	 */
	public static void addMoveMessage(MoveMessageEntity moveMessage) {
		App.getInstance().moveMessages.add(moveMessage);
	}

	/**
	 * Linear scan in insertion order returning the first match, or null when none matches,
	 * including when moveId is null.
	 */
	public static MoveMessageEntity findMoveMessage(String moveId) {
		for (MoveMessageEntity msg : App.getInstance().moveMessages) {
			if (msg.moveId.equals(moveId)) {
				return msg;
			}
		}
		return null;
	}

	public static MoveMessageEntity getCurrentMoveMessage() {
		return findMoveMessage(getCurrentMoveId());
	}

	/**
	 * Returns "" when there is no current move or no message for it.
	 */
	public static String getCurrentMoveStatus() {
		MoveMessageEntity moveMessageEntity = findMoveMessage(getCurrentMoveId());
		return moveMessageEntity == null ? "" : moveMessageEntity.getStatus();
	}

	/**
	 * Also resets the current move id so that later current-move lookups return null or "".
	 */
	public static void clearMoveMessages() {
		App.getInstance().moveMessages.clear();
		App.setCurrentMoveId(null);
	}

	public static String getCurrentMoveId() {
		return App.getInstance().currentMoveId;
	}

	public static void setCurrentMoveId(String id) {
		App.getInstance().currentMoveId = id;
	}

}
