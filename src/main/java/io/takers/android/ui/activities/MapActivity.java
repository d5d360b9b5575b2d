/*
 * Runs the game's main map screen. It connects to Google Play location services and tracks the
 * device through fused location checked against raw GPS NMEA sentences, then sends each accepted
 * position to the server. The server's territories, users, team items and lines are drawn as
 * polygons, markers, polylines and overlays. onCreate connects the API client and loads the map
 * asynchronously, onConnected asks for permission and starts tracking, and onLocationChanged
 * filters fixes before requestLocationUpdate; camera-idle events and a 10-second handler loop
 * drive refreshMapData, whose background request feeds sync methods that diff server data against
 * id-keyed collections. Item use runs through onActivityResult, a draggable placement marker with
 * a ground overlay and a confirm panel, with targeted items handed to BombStrikeController.
 */
package io.takers.android.ui.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.OnNmeaMessageListener;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.LruCache;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.takers.android.R;
import io.takers.android.adapters.DebouncedClickListener;
import io.takers.android.adapters.LocationSmoother;
import io.takers.android.adapters.PolylineDecoder;
import io.takers.android.adapters.SimpleCallback;
import io.takers.android.radar.OrientationData;
import io.takers.android.radar.RadarSource;
import io.takers.android.connectivity.CollectCoinsRequest;
import io.takers.android.connectivity.FbPostDataRequest;
import io.takers.android.connectivity.GisLocationRequest;
import io.takers.android.connectivity.GisMapElementsRequest;
import io.takers.android.connectivity.GisPointRequest;
import io.takers.android.connectivity.ItemUseRequest;
import io.takers.android.connectivity.ItemsGetRequest;
import io.takers.android.connectivity.PurchaseFromAdRequest;
import io.takers.android.connectivity.TerritoryDetailsRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerRequestError;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.customviews.TextViewWithFont;
import io.takers.android.globals.App;
import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;
import io.takers.android.globals.AreaUnitPrefs;
import io.takers.android.inAppBilling.PurchaseManager;
import io.takers.android.inAppBilling.PurchaseReceiver;
import io.takers.android.parseJsonEntities.ServerRequestErrorJson;
import io.takers.android.parseJsonEntities.requestObjects.BoundsObject;
import io.takers.android.parseJsonEntities.requestObjects.LocationObject;
import io.takers.android.parseJsonEntities.requestObjects.PointObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.CollectCoinsResponseEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemUseResponseEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.ItemsArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.LocationResponseEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.MapElementsEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.PurchaseFromAdEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.PurchaseResponseEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.TeamItemEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.TerritoryEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.UserEntity;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;
import io.takers.android.ui.activities.base.BaseListActivity;
import util.logging.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is itself the listener for the API client, fused location, camera, clicks, markers,
 * drags, polygons, billing and touches, so every callback lands on this one object and shares its
 * fields. getInstance exposes the instance stored in onCreate to helpers such as MapRadarHelper.
 */
public class MapActivity extends BaseListActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnTouchListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnPolygonClickListener, OnMapReadyCallback, PurchaseReceiver.PurchasesUpdatedListener
{
  /**
   * Set in onCreate and returned by getInstance, so static helpers reach the running map screen
   * without holding a reference of their own.
   */
  static private MapActivity instance;
  /**
   * Static start/stop state toggled by onStartStopClick and saved across recreation. While true,
   * updateLocationRequest asks for high accuracy and starts NMEA tracking, and onLocationChanged
   * sends positions to the server; while false, fixes only move the camera.
   */
  static boolean takeLocationStarted;
  public GoogleApiClient googleApiClient;
  public GoogleMap googleMap;
  /**
   * While true, onLocationChanged animates the camera to each new fix. setCameraLocked stores the
   * inverse of its argument here, and setFollowMode saves and restores it around effects.
   */
  public boolean cameraFollowingUser = true;
  public PurchaseManager billingManager = new PurchaseManager();
  /**
   * Static flag set from the server's joinTeam value in handleJoinTeamPopup and cleared when the
   * popup button is pressed; saved and restored with the instance state.
   */
  public static boolean firstTerritoryPopupShown;
  final float defaultZoom = 17.5f;
  final long gpsIntervalMs = 5000;
  final long gpsFastestIntervalMs = 2000;
  final long gpsRetryIntervalMs = 10000;
  final long dataRefreshIntervalMs = 10000;
  final long oversizeWarningDelayMs = 12000;
  /**
   * A fused fix farther than this many meters from the NMEA fix is rejected in onLocationChanged
   * with the failed-location message.
   */
  final long maxGpsJumpMeters = 300;
  final long userInfoTimeoutMs = 10000;
  /**
   * How long nmeaLocation survives after the last good sentence before clearStaleNmeaLocation
   * drops it. onCreate shortens it to 60000 ms against the dev server.
   */
  long gpsSignalTimeoutMs = 3 * 60 * 1000; // 3 minutes
  /**
   * Newest distinct fused fix. It stays null until the first fix, and that first fix is what shows
   * the map, centers the camera and triggers the first refreshMapData. It is stored before the GPS
   * checks in onLocationChanged, so it also tracks fixes that are never sent.
   */
  Location lastFuseLocation = null;
  /**
   * Position parsed from the latest valid RMC sentence; null means no usable GPS fix, which makes
   * onLocationChanged show the searching messages instead of sending the fix.
   */
  Location nmeaLocation = null;
  UserEntity currentUser;
  /**
   * Territory shown in the info panel. fillTerritoryInfo assigns it, and showTerritoryInfo and the
   * sync methods compare against it to refresh the open panel in place.
   */
  TerritoryEntity currentTerritory;
  /**
   * Keyed by the encoded polyline string, so syncMyTeamLines can diff server answers by string
   * without decoding them again; syncEnemyLines does the same with enemyLines.
   */
  HashMap<String, Polyline> myTeamLines = new HashMap<>();
  HashMap<String, Polyline> enemyLines = new HashMap<>();
  /**
   * Users on the map keyed by userId; syncUsers updates entries in place so each keeps its marker
   * between refreshes.
   */
  HashMap<String, UserEntity> usersById = new HashMap<>();
  /**
   * Territories on the map keyed by territoryId, each holding its own polygon, flag marker and
   * optional drone marker.
   */
  SparseArray<TerritoryEntity> territoriesById = new SparseArray<>();
  /**
   * Destroyed territories, drawn with grey polygons and a looping smoke view that onCameraMove
   * keeps aligned with the map.
   */
  SparseArray<TerritoryEntity> smokedTerritories = new SparseArray<>();
  SparseArray<TeamItemEntity> myTeamItems = new SparseArray<>();
  SparseArray<TeamItemEntity> enemyTeamItems = new SparseArray<>();
  /**
   * Holds the button visibility and follow flag that setFollowMode(true) saves and
   * setFollowMode(false) restores. It must stay serializable because onSaveInstanceState writes it
   * as one object.
   */
  HashMap<String, Object> tempStorage = new HashMap<>();
  /**
   * Near-empty placeholder icon given to new territory and user markers until their real image is
   * loaded and set.
   */
  BitmapDescriptor pixelIcon;
  Bitmap coinBitmap;
  Bitmap droneBitmap;
  /**
   * Two kinds of keys: a team id for the downloaded flag, and "teamId-width" for the flag scaled
   * to a marker width, so a zoom change only rescales.
   */
  LruCache<String, Bitmap> bitmapCache;
  AnimationDrawable bombExplosionAnimation;
  AnimationDrawable domeExplosionAnimation;
  AnimationDrawable missileFireAnimation;
  MapWrapperLayout mapLayout;
  View myLocationButton;
  ImageView startStopButton;
  View controlPanel;
  View confirmPanel;
  View territoryInfoLayout;
  float cameraZoom;
  ValueAnimator shieldAnimator;
  ValueAnimator healthAnimator;
  /**
   * The marker being placed or inspected; its tag is the item Intent during placement or the
   * TeamItemEntity when a dropped item is tapped.
   */
  Marker placementMarker;
  /**
   * Area of effect drawn around placementMarker. Its tag holds the item id, which onCameraIdle
   * passes back to BombStrikeController.armItem.
   */
  GroundOverlay placementOverlay;
  LocationRequest locationRequest;
  CallbackManager facebookCallbackManager;
  Timer polygonBlinkTimer;
  LocationManager locationManager;
  android.location.LocationListener gpsListener;
  OnNmeaMessageListener nmeaListener;
  MediaPlayer victorySound;
  MediaPlayer fireworksSound;
  LocationResponseEntity lastLocationResponse;
  /**
   * Marker scale the icons were last sized for; onCameraIdle resizes every flag, user icon and
   * item icon only when getMarkerScale differs from it.
   */
  int sizeLevel = 1;
  /**
   * Time of the last slide-in of the territory panel, used by showTerritoryInfo to hold back
   * automatic slide-ins for 10 seconds.
   */
  long lastTerritoryPopupTime = 0;
  /**
   * Used for the oversize warning timer; removeCallbacksAndMessages(null) clears everything queued
   * on it, so each oversized answer restarts that timer.
   */
  Handler mainHandler = new Handler();
  /**
   * Time the current GPS search began, with 0 meaning no search; it decides between the searching
   * message and the not-found message after 10 seconds.
   */
  long gpsSearchStartTime = 0;
  /**
   * Time of the last GSA sentence with a 2D or 3D fix, or of the last valid RMC position;
   * clearStaleNmeaLocation measures the timeout from it.
   */
  long lastCorrectNmeaTime = 0;
  LocationSmoother locationFilter = new LocationSmoother(3);
  /**
   * True from onCameraMoveStarted until the camera goes idle or the move is cancelled;
   * refreshMapData only reschedules while it is set. onCameraIdle also sets it while the bomb
   * popup is up.
   */
  boolean cameraMoving = false;
  /**
   * Id of the newest map elements request, written on the worker thread in loadMapElements and
   * read by response callbacks, hence volatile.
   */
  volatile int requestSequence = -1;
  /**
   * Set when the user closes the go tutorial, so updateStartStopButton stops showing it for the
   * rest of this activity's life.
   */
  boolean tutorGoClosed = false;
  MapFragment mapFragment;
  /**
   * Set when the fine-location request is denied; onResume asks once more and clears it.
   */
  private boolean locationPermissionDenied = false;
  /**
   * One shared instance, so showUserInfoPopup can remove the pending hide before posting it again
   * and restart the timeout.
   */
  Runnable hideUserInfoRunnable = () -> hideUserInfo();
  /**
   * Registered in onResume and unregistered in onPause; a change of location providers re-runs
   * refreshLocationProviders so the location popup and tracking follow the device settings.
   */
  BroadcastReceiver providerChangeReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if(intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION))
      {
        refreshLocationProviders();
      }
    }
  };

  private void hideUserInfo()
  {
    setInvisible(R.id.user_info_layout);
  }

  /**
   * Returns the instance stored by the latest onCreate.
   */
  public static MapActivity getInstance()
  {
    return instance;
  }

  /**
   * Keeps the static start state, the NMEA timing and both locations across recreation; the keys
   * must match those read in onRestoreInstanceState.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putBoolean("takeLocationStarted", takeLocationStarted);
    outState.putBoolean("firstTerritoryPopupShown", firstTerritoryPopupShown);
    outState.putLong("timeOfDisplaySearchGpsMessage", gpsSearchStartTime);
    outState.putLong("timeOfLatestCorrectNmea", lastCorrectNmeaTime);
    outState.putParcelable("lastFuseLocation", lastFuseLocation);
    outState.putParcelable("nmeaLocation", nmeaLocation);
    outState.putSerializable("tempStorage", tempStorage);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    takeLocationStarted = savedInstanceState.getBoolean("takeLocationStarted");
    firstTerritoryPopupShown = savedInstanceState.getBoolean("firstTerritoryPopupShown");
    gpsSearchStartTime = savedInstanceState.getLong("timeOfDisplaySearchGpsMessage");
    lastCorrectNmeaTime = savedInstanceState.getLong("timeOfLatestCorrectNmea");
    lastFuseLocation = savedInstanceState.getParcelable("lastFuseLocation");
    nmeaLocation = savedInstanceState.getParcelable("nmeaLocation");
    // The stored map is read back as a whole, replacing the field initialized at construction.
    tempStorage = (HashMap<String, Object>)savedInstanceState.getSerializable("tempStorage");
  }

  /**
   * Removes fused updates only while the client is connected, and clears locationRequest so a
   * later refreshLocationProviders starts tracking again. onGpsFailed then drops the raw GPS and
   * NMEA listeners whatever the connection state.
   */
  public void stopLocationUpdates()
  {
    if(googleApiClient != null && googleApiClient.isConnected())
    {
      LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
      locationRequest = null;
    }
    onGpsFailed();
  }

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_map);
    // The two test buttons are wired only in debug builds and hidden in all others.
    if(App.isDebugBuild())
    {
      findViewById(R.id.test).setOnClickListener(v -> onTestClick(v));
    }
    else
    {
      setInvisible(R.id.test);
    }
    if(App.isDebugBuild())
    {
      findViewById(R.id.test2).setOnClickListener(v -> onTest2Click(v));
    }
    else
    {
      setInvisible(R.id.test2);
    }
    // Each bitmap counts by its size in KB, so the cache holds an eighth of the heap, e.g. 32768 KB
    // for a 256 MB heap.
    bitmapCache = new LruCache<String, Bitmap>((int)(Runtime.getRuntime().maxMemory() / 1024 / 8))
    {
      @Override protected int sizeOf(String key, Bitmap bitmap)
      {
        return bitmap.getByteCount() / 1024;
      }
    };
    // Billing is set up before anything else that may receive purchase broadcasts; onDestroy tears
    // it down after the location updates stop.
    billingManager.setUp(this);
    if(App.isDevServer())
    {
      gpsSignalTimeoutMs = 60000;
    }
    locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    // The client is built with this activity as both connection listener and failure listener;
    // once connected, onConnected starts the permission and tracking chain.
    googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    googleApiClient.connect();
    App.getInstance().initInterstitialAd();
    App.getInstance().initRewardedVideo(this);
    mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
    mapLayout = findViewById(R.id.map_relative_layout);
    // The map stays invisible until a first fix arrives through startLocationTracking or
    // onLocationChanged.
    mapLayout.setVisibility(View.INVISIBLE);
    // onMapReady receives the map later; until then googleMap is null, and the methods that use it
    // check for that or are reached only afterwards.
    mapFragment.getMapAsync(this);
    bombExplosionAnimation = (AnimationDrawable)getResources().getDrawable(R.drawable.bomb_explosion_animation);
    domeExplosionAnimation = (AnimationDrawable)getResources().getDrawable(R.drawable.dome_explosion_animation);
    missileFireAnimation = (AnimationDrawable)getResources().getDrawable(R.drawable.missile_fire_animation);
    lastFuseLocation = null;
    // App.handler carries the scheduled map refresh loop posted by scheduleMapRefresh.
    App.handler = new Handler();
    instance = this;
    if(!App.isDebugBuild())
    {
      setInvisible(R.id.acc);
      setInvisible(R.id.speed);
    }
    findViewById(R.id.touch_outside).setOnTouchListener(this);
    findViewById(R.id.button_settings).setOnClickListener(v -> onSettingsClick(v));
    findViewById(R.id.stars_layout).setOnClickListener(v -> onLeaderboardClick(v));
    findViewById(R.id.button_leaderboard).setOnClickListener(v -> onLeaderboardClick(v));
    findViewById(R.id.button_power).setOnClickListener(new DebouncedClickListener()
    {
      @Override
      protected void onDebouncedClick(View v)
      {
        AppUtils.hideErrorMessage(self);
        AppUtils.createPlayer(self, R.raw.power);
        ItemsActivity.requestItems(self, null, "power");
        clearPlacement();
      }
    });
    findViewById(R.id.button_chat).setOnClickListener(v -> onChatClick(v));
    findViewById(R.id.button_shop).setOnClickListener(v -> onShopClick(v));
    findViewById(R.id.plus_gems).setOnClickListener(v -> onGemShopClick(v));
    territoryInfoLayout = findViewById(R.id.cur_territory_info_layout);
    // The territory panel starts just off the right edge of the screen; showing it means moving
    // its x to the screen width minus its own width.
    territoryInfoLayout.setX(App.displayMetrics.widthPixels);
    findViewById(R.id.info_icon).setOnClickListener(v -> onInfoIconClick(v));
    myLocationButton = findViewById(R.id.button_my_location);
    startStopButton = findViewById(R.id.button_start_stop);
    controlPanel = findViewById(R.id.panel_screen_control);
    confirmPanel = findViewById(R.id.panel_screen_confirm);
    // A null user makes updateUserInfo fill the header from the stored user until the server sends
    // a fresher one.
    updateUserInfo(null);
    setTextById(R.id.user_speed, "0");
    setTextById(R.id.user_speed_units, getString(AppPreferences.isUnitMile() ? R.string.mph : R.string.km_h));
    setTextById(R.id.user_distance, "0");
    setTextById(R.id.user_distance_units, getString(AppPreferences.isUnitMile() ? R.string.ft : R.string.meter));
    setTextById(R.id.ask_gifts, "+" + App.getItemMoneyAmount("ask_friends_max"));
    findViewById(R.id.ask_gifts).setOnClickListener(v -> onAskGiftsClick(v));
    View bottomPanel = findViewById(R.id.panel_base);
    bottomPanel.findViewById(R.id.button_attack).setOnClickListener(v -> onAttackClick(v));
    bottomPanel.findViewById(R.id.button_defense).setOnClickListener(v -> onDefenseClick(v));
    bottomPanel.findViewById(R.id.button_drop).setOnClickListener(v -> onDropClick(v));
    bottomPanel.findViewById(R.id.button_radar).setOnClickListener(v -> onRadarClick(v));
    findViewById(R.id.user_coins).setOnClickListener(v -> onCoinsInfoClick(v));
    findViewById(R.id.user_energy).setOnClickListener(v -> onEnergyInfoClick(v));
    findViewById(R.id.user_gems).setOnClickListener(v -> onGemsInfoClick(v));
  }

  /**
   * Locks the camera first, so the next fix doesn't pull the view back to the user.
   */
  private void onTestClick(View v)
  {
    setCameraLocked(true);
    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(31.757536426433138, 35.18084719777107)));
  }

  private void onTest2Click(View v)
  {
    // Debug-only hook that triggers BombStrikeController's impact sequence directly.
    BombStrikeController.attach(this).scheduleImpact();
  }

  /**
   * Hides the radar before leaving and marks an interstitial as due, which onResume may show when
   * the user comes back.
   */
  private void onSettingsClick(View v)
  {
    MapRadarHelper.getInstance().hide(MapActivity.getInstance());
    startActivity(new Intent(self, SettingsActivity.class));
    App.getInstance().markInterstitialDue();
  }

  private void onLeaderboardClick(View v)
  {
    MapRadarHelper.getInstance().hide(MapActivity.getInstance());
    LeaderboardActivity.launch(self, 0, AppPreferences.getUser().getCountry());
    App.getInstance().markInterstitialDue();
  }

  private void onChatClick(View v)
  {
    MapRadarHelper.getInstance().hide(MapActivity.getInstance());
    startActivity(new Intent(self, ChatTabsActivity.class));
    App.getInstance().markInterstitialDue();
  }

  private void onShopClick(View v)
  {
    ShopActivity.startShop(self, "");
  }

  private void onGemShopClick(View v)
  {
    ShopActivity.startShop(self, "gem");
  }

  /**
   * Opens or closes the inner panel only when a territory has been shown, and slides the outer
   * layout fully on screen.
   */
  private void onInfoIconClick(View v)
  {
    if(currentTerritory != null)
    {
      toggleView(R.id.cur_territory_info_inner_layout);
      territoryInfoLayout.setX(App.displayMetrics.widthPixels - territoryInfoLayout.getWidth());
    }
  }

  private void onAskGiftsClick(View v)
  {
    askFriendsForCoins();
  }

  private void onAttackClick(View view)
  {
    // Item menus stay closed while BombStrikeController.getStrikeState() returns 1. The same
    // guard sits on every attack, defense, drop and radar entry.
    if(BombStrikeController.attach(this).getStrikeState() != 1)
    {
      AppUtils.createPlayer(self, R.raw.attack_defend);
      clearPlacement();
      ItemsActivity.requestItems(self, getCenterTerritory(), "attack");
    }
  }

  private void onDefenseClick(View view)
  {
    if(BombStrikeController.attach(this).getStrikeState() != 1)
    {
      AppUtils.createPlayer(self, R.raw.attack_defend);
      hideDefenseTutorial();
      clearPlacement();
      ItemsActivity.requestItems(self, getCenterTerritory(), "defense");
    }
  }

  private void onDropClick(View view)
  {
    if(BombStrikeController.attach(this).getStrikeState() != 1)
    {
      AppUtils.createPlayer(self, R.raw.attack_defend);
      hideDefenseTutorial();
      clearPlacement();
      ItemsActivity.requestItems(self, getCenterTerritory(), "drop");
    }
  }

  /**
   * Also needs a first location fix and a closed radar popup, so the radar isn't started twice or
   * without a position.
   */
  private void onRadarClick(View view)
  {
    if(BombStrikeController.attach(this).getStrikeState() != 1 && !isViewVisible(R.id.radar_popup) && lastFuseLocation != null)
    {
      AppUtils.createPlayer(self, R.raw.radar);
      hideDefenseTutorial();
      clearPlacement();
      MapRadarHelper.getInstance().init((MapActivity)self);
    }
  }

  private void onCoinsInfoClick(View view)
  {
    showInfoPopup(R.drawable.coins, R.string.coins, R.string.coins_text);
  }

  private void onEnergyInfoClick(View view)
  {
    showInfoPopup(R.drawable.energy, R.string.energy, R.string.energy_text);
  }

  private void onGemsInfoClick(View view)
  {
    showInfoPopup(R.drawable.gems, R.string.gems, R.string.gems_text);
  }

  /**
   * Stops the blink timer, hides the panel, clears the scheduled refresh handler and stops the
   * radar source. Unregistering can throw when the receiver isn't registered, so that failure is
   * only printed.
   */
  @Override protected void onPause()
  {
    App.getInstance().rewardedVideoAd.pause(this);
    super.onPause();
    stopPolygonBlink();
    setInvisible(R.id.cur_territory_info_inner_layout);
    App.clearHandler();
    RadarSource.stop();
    try
    {
      unregisterReceiver(providerChangeReceiver);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Back first closes the location popup, then the radar popup, and only then leaves the activity.
   */
  @Override public void onBackPressed()
  {
    if(isViewVisible(R.id.gps_off_popup))
    {
      setInvisible(R.id.gps_off_popup);
    }
    else if(isViewVisible(R.id.radar_popup))
    {
      MapRadarHelper.getInstance().hide(this);
    }
    else
    {
      super.onBackPressed();
    }
  }

  /**
   * FlashActivity.requestInFlight is reset here so the next updateUserInfo with unread notices may
   * show them again.
   */
  @Override protected void onResume()
  {
    App.getInstance().rewardedVideoAd.resume(this);
    super.onResume();
    FlashActivity.requestInFlight = false;
    registerReceiver(providerChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    // A reward earned while away is claimed from the server once, the video button is hidden and
    // the next video starts loading.
    if(App.getInstance().rewardEarned)
    {
      App.getInstance().rewardEarned = false;
      requestPurchaseFromAd();
      hideView(R.id.video_add);
      App.getInstance().loadRewardedVideo();
    }
    if(App.getInstance().interstitialPending && AppPreferences.shouldShowAds())
    {
      if(App.getInstance().interstitialAd.isLoaded())
      {
        App.getInstance().clearInterstitialPending();
        App.getInstance().interstitialAd.show();
        // Returning here after showing the interstitial skips the rest of resume, including the
        // map refresh and provider check, until a later resume.
        return;
      }
      else
      {
        AppUtils.showDebugToast("Ad not loaded yet", Toast.LENGTH_SHORT);
        App.getInstance().loadNextInterstitial();
      }
    }
    checkPlayServices();
    // Starts the orientation source and passes its scan flags to MapRadarHelper; each orientation
    // reading goes to forwardRadarCallback.
    MapRadarHelper.updateScanFlags(RadarSource.start(this, 3, data -> forwardRadarCallback(data)));
    updateUserInfo(null);
    // Unit labels are rewritten while the counters still read 0, so a change of unit setting made
    // elsewhere shows up.
    if(readText(R.id.user_speed).equals("0"))
    {
      setTextById(R.id.user_speed_units, getString(AppPreferences.isUnitMile() ? R.string.mph : R.string.km_h));
    }
    if(readText(R.id.user_distance).equals("0"))
    {
      setTextById(R.id.user_distance, "0");
    }
    setTextById(R.id.user_distance_units, getString(AppPreferences.isUnitMile() ? R.string.ft : R.string.meter));
    // Map data is fetched only once a location is known; before that the first fix triggers the
    // refresh itself.
    if(lastFuseLocation != null)
    {
      refreshMapData(null);
    }
    refreshLocationProviders();
    // A denial from the last request is retried once, then the flag is cleared so a further denial
    // waits for the next resume.
    if(locationPermissionDenied)
    {
      requestLocationPermission(this, 1, Manifest.permission.ACCESS_FINE_LOCATION);
      locationPermissionDenied = false;
    }
    if(googleMap != null)
    {
      googleMap.getUiSettings().setAllGesturesEnabled(true);
    }
    // The extra is removed before the popup opens, so resuming again with the same intent doesn't
    // reopen it; its result arrives under request code 5.
    Intent intent = getIntent();
    if(intent != null && intent.hasExtra("extra_free_gift"))
    {
      intent.removeExtra("extra_free_gift");
      startActivityForResult(new Intent(self, PopupFreeGiftActivity.class), 5);
    }
  }

  private static void forwardRadarCallback(OrientationData data)
  {
    MapRadarHelper.getInstance().onOrientationChanged(data);
  }

  /**
   * Request code 1 is the fine-location request; a grant starts tracking, and a denial is
   * remembered for the retry in onResume.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch(requestCode)
    {
      case 1: {
        if(isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION))
        {
          startLocationTracking();
        }
        else
        {
          locationPermissionDenied = true;
        }
      }
    }
  }

  /**
   * Shows the Google Play Services error dialog, or finishes the activity when the error
   * can't be resolved. Debug builds skip the check.
   * <p/>
   * Returns false when Google Play Services can't be used.
   */
  private boolean checkPlayServices()
  {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
    if(resultCode != ConnectionResult.SUCCESS && !App.isDebugBuild())
    {
      Crashlytics.log("checkPlayServices result: " + resultCode);
      if(apiAvailability.isUserResolvableError(resultCode))
      {
        apiAvailability.getErrorDialog(this, resultCode, 1).show();
      }
      else
      {
        Logger.warn("Takers", "This device is not supported.");
        finish();
      }
      return false;
    }
    return true;
  }

  /**
   * Reconfigures the existing request and needs both the request and the map. Started: high
   * accuracy every 5 s with a 2 s fastest interval, plus NMEA tracking. Stopped: balanced power
   * every 5 s, and the raw GPS listeners are removed. The updates are then requested again with
   * the same listener.
   */
  private void updateLocationRequest()
  {
    if(locationRequest == null || googleMap == null)
    {
      return;
    }

    if(takeLocationStarted)
    {
      locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(gpsIntervalMs).setFastestInterval(gpsFastestIntervalMs);
      startNmeaTracking();
    }
    else
    {
      locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setInterval(gpsIntervalMs).setFastestInterval(gpsIntervalMs);
      onGpsFailed();
    }
    if(ActivityCompat.checkSelfPermission(self, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    {
      LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, (LocationListener)self);
    }
  }

// listen to nmea
  @SuppressLint("MissingPermission")
  private void startNmeaTracking()
  {
    // Without fine-location permission no raw GPS or NMEA listener is registered.
    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
    {
      return;
    }
    // A second start replaces the listeners, so those of the first are removed.
    if(gpsListener != null)
    {
      locationManager.removeUpdates(gpsListener);
    }
    if(nmeaListener != null)
    {
      locationManager.removeNmeaListener(nmeaListener);
    }
    // The values this listener receives are ignored; positions come from the NMEA sentences
    // handled by nmeaListener.
    gpsListener = new android.location.LocationListener()
    {
      public void onLocationChanged(Location location)
      {
      }

      public void onProviderDisabled(String provider)
      {
      }

      public void onProviderEnabled(String provider)
      {
      }

      public void onStatusChanged(String provider, int status, Bundle extras)
      {
      }
    };
    // When the GPS provider can't be requested, the exception is reported and no NMEA listener is
    // added.
    try
    {
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
    }
    catch(Exception ex)
    {
      Crashlytics.logException(ex);
      ex.printStackTrace();
      return;
    }
    nmeaListener = new OnNmeaMessageListener()
    {
      @Override public void onNmeaMessage(String s, long timestamp)
      {
        handleNmeaSentence(s);
      }
    };
    locationManager.addNmeaListener(nmeaListener);
  }

  /**
   * Reads two NMEA sentence types. GSA field 2 is the fix mode, where 2 or 3 counts as a fix, and
   * fields 15 and 16 are PDOP and HDOP. RMC gives status, latitude, N/S, longitude and E/W. Any
   * parse exception, such as a sentence too short to index, is sent to Answers with the sentence
   * text.
   */
  private void handleNmeaSentence(String s)
  {
    try
    {
      Logger.debug("nmea:", s);
      if(s.contains("GSA"))
      {
        String[] ar = s.split(",");
        String fixMode = ar[2];
        String pdopHdop = "";
        if(ar.length >= 17)
        {
          pdopHdop = ",\nPDOP:" + ar[15] + ", HDOP:" + ar[16];
        }
        setTextById(R.id.acc, "GSA fix " + fixMode + ", sat:" + ar[3] + pdopHdop);
        // For example, "$GPGSA,A,3,..." marks a fix now, resets the search start and hides both
        // GPS messages; mode 1 only drops the position once it is older than the timeout.
        if(fixMode.equals("2") || fixMode.equals("3"))
        {
          lastCorrectNmeaTime = System.currentTimeMillis();
          gpsSearchStartTime = 0;
          AppUtils.hideMessagesFor(self, new int[] { R.string.gps_signal_not_found_error, R.string.searching_for_gps });
        }
        else
        {
          clearStaleNmeaLocation();
        }
      }
      if(s.contains("RMC"))
      {
        String[] ar = s.split(",");
        // A sentence too short for a position is shown raw in the debug speed label and ignored.
        if(ar.length < 7)
        {
          setTextById(R.id.speed, s);
          return;
        }
        String latData = "";
        String ns = "";
        String lonData = "";
        String ew = "";
        // A single-letter field 4 is the usual N/S indicator; otherwise the status must be A and
        // field 5 a hemisphere letter.
        if(ar[4].length() == 1)
        {
// latitude, N/S, longitude and E/W each in one field
          latData = ar[3];
          ns = ar[4];
          lonData = ar[5];
          ew = ar[6];
        }
        else if(ar[2].equals("A") && (ar[5].equals("N") || ar[5].equals("S")))
        {
// latitude and longitude split into two fields at the decimal point
          latData = ar[3] + "." + ar[4];
          ns = ar[5];
          lonData = ar[6] + "." + ar[7];
          ew = ar[8];
        }
        // Status V marks the position as invalid, so it is ignored even when the coordinate fields
        // are filled.
        if(!AppUtils.isEmpty(lonData) && !AppUtils.isEmpty(latData) && !ar[2].equals("V"))
        {
          nmeaLocation = new Location("");
          // South and west become a leading minus before parsing; for example "3000.500" with "S"
          // is parsed as "-3000.500", and a value already signed is left as it is.
          double lon = AppUtils.parseCoordinate("W".equalsIgnoreCase(ew) && !lonData.startsWith("-") ? "-" + lonData : lonData);
          nmeaLocation.setLongitude(lon);
          double lat = AppUtils.parseCoordinate("S".equalsIgnoreCase(ns) && !latData.startsWith("-") ? "-" + latData : latData);
          nmeaLocation.setLatitude(lat);
          setTextById(R.id.speed, "RMC " + ar[2] + ",\n" + "lng:" + lon + ",\n" + "lat:" + lat);
          lastCorrectNmeaTime = System.currentTimeMillis();
          gpsSearchStartTime = 0;
        }
        else
        {
          clearStaleNmeaLocation();
          setTextById(R.id.speed, "RMC " + ar[2] + ",\n" + "lng:" + lonData + ",\n" + "lat:" + latData);
        }
      }
    }
    catch(Exception ex)
    {
      Answers.getInstance().logCustom(new CustomEvent("nmea: " + s));
    }
  }

  /**
   * Drops nmeaLocation only once the last good sentence is older than gpsSignalTimeoutMs; with the
   * 180000 ms default, a last fix 200 seconds ago clears it.
   */
  private void clearStaleNmeaLocation()
  {
    if(System.currentTimeMillis() - lastCorrectNmeaTime > gpsSignalTimeoutMs)
    {
      nmeaLocation = null;
    }
  }

  /**
   * Removes the raw GPS and NMEA listeners when they exist, and hides all three location messages
   * so none remain after tracking stops.
   */
  @SuppressLint("MissingPermission") private void onGpsFailed()
  {
    if(gpsListener != null)
    {
      locationManager.removeUpdates(gpsListener);
    }
    if(nmeaListener != null)
    {
      locationManager.removeNmeaListener(nmeaListener);
    }
    AppUtils.hideMessagesFor(this, new int[] { R.string.failed_detect_location, R.string.gps_signal_not_found_error, R.string.searching_for_gps });
  }

  /**
   * Providers count as off when none is enabled or the only one is the passive provider; the popup
   * then links to the system location settings. Otherwise the popup hides and tracking starts if
   * no request exists yet.
   */
  @SuppressLint("InlinedApi") public void refreshLocationProviders()
  {
    List<String> listProviders = locationManager.getProviders(true);
    if(listProviders.size() == 0 || (listProviders.size() == 1 && LocationManager.PASSIVE_PROVIDER.equals(listProviders.get(0))))
    {
      showView(R.id.gps_off_popup);
      setTextById(R.id.gps_popup_title, getString(R.string.location_required_title));
      setTextById(R.id.gps_popup_text, getString(R.string.location_required_text));
      setTextById(R.id.button_location_settings, getString(R.string.settings));
      findViewById(R.id.button_location_settings).setOnClickListener(v -> onLocationSettingsClick(v));
    }
    else
    {
      setInvisible(R.id.gps_off_popup);
      if(locationRequest == null)
      {
        startLocationTracking();
      }
    }
  }

  /**
   * Hides the popup and radar before the settings screen opens; the receiver re-checks providers
   * when the user comes back.
   */
  private void onLocationSettingsClick(View view)
  {
    setInvisible(R.id.gps_off_popup);
    MapRadarHelper.getInstance().hide(MapActivity.getInstance());
    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }

  /**
   * A non-null user replaces and stores the current user and may open flash notices; null reloads
   * the stored user. The header, counters, team row and active power list are then rebuilt from
   * currentUser.
   */
  void updateUserInfo(UserEntity user)
  {
    if(user != null)
    {
      currentUser = user;
      AppPreferences.setUser(currentUser, false);
      if(!FlashActivity.requestInFlight && currentUser.unreadFlashNoticeCount > 0)
      {
        FlashActivity.showFlashNotices(self, currentUser.userId);
      }
    }
    else
    {
      currentUser = AppPreferences.getUser();
    }
    TextView tv = findViewById(R.id.user_name);
    tv.setText(currentUser.username);
    tv.setOnClickListener(v -> onUserNameClick(v));
    setCountBadge(R.id.unread_messages, currentUser.unreadMessages + currentUser.unreadNotifications + currentUser.unreadGifts);
// shrink the counters' text when the longest value with its group separators passes 9 characters
    int originalTextSize = 15;
    int maxDigits = Math.max(Math.max(currentUser.coins.length(), currentUser.gems.length()), currentUser.energy.length());
    // The string only supplies a length: digits plus one separator per three. With 8 digits the
    // length is 8 + 2 = 10, over 9, so the size is 15 - (int)1.5 = 14; with 10 digits it is 13,
    // giving 15 - 6 = 9.
    String digits = "00000000000000000".substring(0, maxDigits + maxDigits / 3);
    int textSize = digits.length() > 9 ? originalTextSize - (int)((digits.length() - 9) * 1.5) : originalTextSize;
    TextViewWithFont coinsTv = findViewById(R.id.user_coins);
    TextViewWithFont gemsTv = findViewById(R.id.user_gems);
    TextViewWithFont energyTv = findViewById(R.id.user_energy);
    TextViewWithFont pointsTv = findViewById(R.id.user_points);
    coinsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    gemsTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    energyTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    DistanceFormatter.setFormattedText(coinsTv, currentUser.coins, 2500);
    DistanceFormatter.setFormattedText(gemsTv, currentUser.gems, 2500);
    DistanceFormatter.setFormattedText(energyTv, currentUser.energy, 2500);
    DistanceFormatter.setFormattedText(pointsTv, currentUser.points, 2500);
    // A user with team details shows the team; one without a team id shows the add button. A team
    // id without details leaves the row as it was.
    if(currentUser.hasTeamDetails())
    {
      setTextById(R.id.user_team, currentUser.team.name);
      setInvisible(R.id.add_team_button);
      App.bindImageWithClick((ImageView)findViewById(R.id.user_team_flag), currentUser.team.flag == null ? null : currentUser.team.flag.URLs.getSmallest(), false, currentUser.team);
      findViewById(R.id.user_team_layout).setOnClickListener(v -> onTeamLayoutClick(v));
    }
    else if(AppUtils.isEmpty(currentUser.teamId))
    {
      setTextById(R.id.user_team, getString(R.string.no_squad));
      showView(R.id.add_team_button).setOnClickListener(v -> onAddTeamClick(v));
    }
    // items and data grow together and only for codes with an "<code>_on" drawable, so a row
    // position in the list also indexes items.
    List<Map<String, String>> data = new ArrayList<>();
    List<ItemEntity> items = new ArrayList<>();
    if(currentUser.items != null)
    {
      for(ItemEntity item : currentUser.items)
      {
        Map<String, String> itemMap = new HashMap<String, String>();
        int image = getDrawableId(item.itemCode + "_on");
        if(image > 0)
        {
          itemMap.put("image", Integer.toString(image));
          data.add(itemMap);
          items.add(item);
        }
      }
    }
    if(currentUser.team != null && currentUser.team.items != null)
    {
      for(ItemEntity item : currentUser.team.items)
      {
        Map<String, String> itemMap = new HashMap<String, String>();
        int image = getDrawableId(item.itemCode + "_on");
        if(image > 0)
        {
          itemMap.put("image", Integer.toString(image));
          data.add(itemMap);
          items.add(item);
        }
      }
    }
    // With no active items the adapter isn't replaced, so the previous list stays on screen.
    if(data.size() > 0)
    {
      SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), data, R.layout.power_list_item, new String[] { "image" }, new int[] { R.id.image });
      ListView listView = findViewById(R.id.power_listview);
      listView.setDividerHeight(0);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener((parent, view, position, id) -> onPowerItemSelected(items, parent, view, position, id));
    }
  }

  private void onUserNameClick(View v)
  {
    UserProfileActivity.openProfile(self, currentUser.userId);
  }

  private void onTeamLayoutClick(View v)
  {
    if(currentUser.team != null)
    {
      TeamDetailsActivity.open(this, currentUser.team.teamId);
    }
  }

  private void onAddTeamClick(View v)
  {
    startActivity(new Intent(this, TeamSelectorActivity.class));
  }

  /**
   * pos indexes the items list built next to the adapter rows, and the item opens at the screen
   * center with its own category.
   */
  private void onPowerItemSelected(List<ItemEntity> items, AdapterView<?> parent, View view, final int pos, long itemId)
  {
    clearPlacement();
    final TerritoryEntity ter = getCenterTerritory();
    ItemEntity item = items.get(pos);
    AppUtils.createPlayer(self, item.categoryCode.equals("power") ? R.raw.power : R.raw.attack_defend);
    ItemsActivity.requestItems(self, ter, item.categoryCode, item.itemCode);
  }

  /**
   * Builds a bare territory holding only the map point under the middle of the screen, used as the
   * target of item menus and of the bomb placement.
   */
  private TerritoryEntity getCenterTerritory()
  {
    Projection projection = googleMap.getProjection();
    Point size = AppUtils.getScreenSize();
    LatLng latLng = projection.fromScreenLocation(new Point(size.x / 2, size.y / 2));
    TerritoryEntity ter = new TerritoryEntity();
    ter.pointOnSurface = new PointObject(latLng);
    return ter;
  }

  /**
   * Asks for the permission when it is missing; the answer reaches onRequestPermissionsResult
   * under code 1.
   */
  private void requestLocationPermissionIfNeeded()
  {
    if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
    {
      requestLocationPermission(this, 1, Manifest.permission.ACCESS_FINE_LOCATION);
    }
    else
    {
      startLocationTracking();
    }
  }

  /**
   * Sets the style and listeners, turns follow mode on through setCameraLocked(false), and decodes
   * the coin and drone bitmaps that applyTerritoryIcon draws over flags. A fix that arrived before
   * the map is applied at once.
   */
  @Override public void onMapReady(GoogleMap googleMap)
  {
    this.googleMap = googleMap;
    this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    {
      this.googleMap.setMyLocationEnabled(true);
    }
    setCameraLocked(false);
    myLocationButton.setOnClickListener(v -> onMyLocationClick(v));
    pixelIcon = BitmapDescriptorFactory.fromResource(R.drawable.pixel);
    coinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coin_map);
    droneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drone);
    this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    this.googleMap.getUiSettings().setCompassEnabled(false);
    this.googleMap.getUiSettings().setMapToolbarEnabled(false);
    this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
    this.googleMap.setOnPolygonClickListener(this);
    this.googleMap.setOnCameraMoveStartedListener(this);
    this.googleMap.setOnCameraMoveListener(this);
    this.googleMap.setOnCameraMoveCanceledListener(this);
    this.googleMap.setOnCameraIdleListener(this);
    this.googleMap.setOnMapClickListener(this);
    this.googleMap.setOnMapLongClickListener(this);
    this.googleMap.setOnMarkerClickListener(this);
    this.googleMap.setBuildingsEnabled(true);
    this.googleMap.setOnMarkerDragListener(this);
    mapLayout.setMap(this.googleMap, AppUtils.dpToPx(this, 59.0f));
    cameraMoving = false;
    if(lastFuseLocation != null)
    {
      moveToLocation(lastFuseLocation, false);
    }
  }

  private void onMyLocationClick(View view)
  {
    setCameraLocked(false);
    moveToLocation(lastFuseLocation, true);
  }

  /**
   * A null location or a map that isn't ready yet makes this do nothing.
   */
  public void moveToLocation(Location location, boolean animate)
  {
    if(location == null || googleMap == null)
    {
      return;
    }
    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
    // Fixed view: tilted 30 degrees at zoom 17.5, facing the location's bearing. animate animates
    // the move; otherwise the camera jumps.
    CameraPosition cameraPosition = new CameraPosition.Builder().target(ll).tilt(30).zoom(defaultZoom).bearing(location.getBearing()).build();
    if(animate)
    {
      googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
    else
    {
      googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
  }

  /**
   * On: disables gestures, hides the location button and stops camera following, saving both
   * values in tempStorage. Off: restores only the values that were saved. Effects call it in
   * pairs, on when they start and off when their view is removed.
   */
  void setFollowMode(boolean isOn)
  {
    googleMap.getUiSettings().setAllGesturesEnabled(!isOn);
    if(isOn)
    {
      tempStorage.put("myLocationButton", myLocationButton.getVisibility());
      myLocationButton.setVisibility(View.INVISIBLE);
      tempStorage.put("cameraFollowingTheUser", cameraFollowingUser);
      cameraFollowingUser = false;
    }
    else
    {
      Object value = tempStorage.get("myLocationButton");
      if(value != null)
      {
        myLocationButton.setVisibility((int)value);
      }
      value = tempStorage.get("cameraFollowingTheUser");
      if(value != null)
      {
        cameraFollowingUser = (boolean)value;
      }
    }
  }

  /**
   * The marker's tag decides the action: a user opens the info popup, a dropped item shows its
   * marker and area, and a territory collects coins or acts like a polygon click. Returning true
   * consumes the click, so the map's default info window and camera move don't happen.
   */
  @Override public boolean onMarkerClick(Marker marker)
  {
    Object data = marker.getTag();
    if(data instanceof UserEntity)
    {
      UserEntity user = (UserEntity)data;
      showUserInfoPopup(user);
    }
    else if(data instanceof TeamItemEntity)
    {
      TeamItemEntity dropped = (TeamItemEntity)data;
      int image = getDrawableId(dropped.itemCode);
      Bitmap bmp = BitmapFactory.decodeResource(getResources(), image);
      Bitmap markerBitmap;
      // Items with an area radius get an invisible marker and show only their area. Others get the
      // pin on a canvas twice the pin's height, with the item image at 80% of the width and a 10%
      // inset; for a 100 px pin, an 80 px image sits at (10, 10), and the center anchor lands on
      // the pin's bottom edge.
      if(getItemRadius(dropped.itemCode) > 0)
      {
        image = R.drawable.pixel;
        markerBitmap = BitmapFactory.decodeResource(getResources(), image);
      }
      else
      {
        image = R.drawable.drop_location;
        markerBitmap = BitmapFactory.decodeResource(getResources(), image);
        int width = markerBitmap.getWidth();
        int height = markerBitmap.getHeight() * 2;
        Bitmap result = Bitmap.createBitmap(width, height, markerBitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(markerBitmap, 0, 0, null);
        int size = (int)(width * 0.8f);
        Bitmap scaled = AppUtils.scaleBitmap(bmp, size, size);
        float left = width * 0.10f;
        float top = width * 0.10f;
        canvas.drawBitmap(scaled, left, top, null);
        markerBitmap = result;
      }
      clearPlacement();
      placementMarker = googleMap.addMarker(new MarkerOptions().position(marker.getPosition()).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
      placementMarker.setAnchor(0.5f, 0.5f);
      placementMarker.setTag(data);
      placementMarker.setZIndex(3500f);
      showItemArea(dropped.itemCode, null);
      bmp.recycle();
    }
    else if(data instanceof TerritoryEntity)
    {
      TerritoryEntity ter = (TerritoryEntity)data;
      // The available income is zeroed before the request goes out, so a second tap on the same
      // marker doesn't collect again.
      if(ter.incomesAvailable > 0)
      {
        ter.incomesAvailable = 0;
        marker.setTag(data);
        AppUtils.createPlayer(self, R.raw.sound_0013_collectable_03);
        new CollectCoinsRequest((ServerSuccessListener<CollectCoinsResponseEntity>) (s, r, c) -> onCoinsCollected(ter, s, r, c), e -> showCollectError(e)).setTerritoryId(ter.territoryId).execute(self);
      }
      else
      {
        // Territory markers carry their own entity, but the clickable polygon lives on the entry
        // in territoriesById, so that one is looked up by id.
        TerritoryEntity known = territoriesById.get(ter.territoryId);
        if(known != null)
        {
          onPolygonClick(known.polygon);
        }
      }
    }
    return true;
  }

  /**
   * The flag is redrawn with no income, which removes the coin overlay applyTerritoryIcon draws.
   */
  private void onCoinsCollected(TerritoryEntity ter, String response, CollectCoinsResponseEntity r, int requestId)
  {
    showAddedCoins(ter.pointOnSurface, r.coins, r.user);
    ter.incomesAvailable = 0;
    updateTerritoryFlag(ter, getMarkerScale());
  }

  private static void showCollectError(ServerRequestError e)
  {
    if(e.reasonIs("notCoinsAvailable"))
    {
      AppUtils.showDebugToast("No coins available!", Toast.LENGTH_LONG);
    }
  }

  /**
   * The floating text is added at once but placed in a posted step, because its width and height
   * are known only after layout.
   */
  void showAddedCoins(PointObject srcPoint, String added, UserEntity user)
  {
    Point from = googleMap.getProjection().toScreenLocation(srcPoint.toLatLng());
// inflate new view
    LayoutInflater inflater = getLayoutInflater();
    View coinsView = inflater.inflate(R.layout.added_coins_layout, null, false);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    mapLayout.addView(coinsView, lp);
    TextViewWithFont tv = coinsView.findViewById(R.id.added_coins);
    tv.setText("+" + added);
    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.coins, 0);
    tv.post(() -> animateCoinsToBalance(coinsView, from, user));
  }

  /**
   * Centers the text above the source point, flies it to the coins counter over one second, then
   * plays the pickup sound, removes it and updates the header. A null user makes updateUserInfo
   * reload the stored user.
   */
  private void animateCoinsToBalance(final View coinsView, final Point from, final UserEntity user)
  {
    coinsView.setX(from.x - coinsView.getWidth() / 2);
    coinsView.setY(from.y - coinsView.getHeight());
    Point to = AppUtils.getViewOffset(findViewById(R.id.user_coins));
    coinsView.animate().x(to.x).y(to.y).alpha(2f).setDuration(1000L).setListener(new Animator.AnimatorListener()
    {
      @Override
      public void onAnimationEnd(Animator animator)
      {
        AppUtils.createPlayer(self, R.raw.sound_0012_ui_coins_pickup);
        mapLayout.removeView(coinsView);
        updateUserInfo(user);
      }

      @Override
      public void onAnimationCancel(Animator animator)
      {
      }

      @Override
      public void onAnimationRepeat(Animator animator)
      {
      }

      @Override
      public void onAnimationStart(Animator animator)
      {
      }
    }).start();
  }

  void animateCoinsFromView(View vFrom, View vTo, int value, int color, int delay, int sound, int icon, int duration, boolean linear)
  {
    Point from = AppUtils.getViewOffset(vFrom);
    Point to = AppUtils.getViewOffset(vTo);
    animateFloatingText(vFrom, from, to, value, color, delay, sound, icon, duration, linear);
  }

  /**
   * Waits delay milliseconds, posted on view, before building the text, so callers can stagger
   * several counters.
   */
  void animateFloatingText(View view, Point from, Point to, int value, int color, int delay, int sound, int icon, int duration, boolean linear)
  {
    view.postDelayed(() -> showFloatingText(value, color, icon, from, to, duration, sound, linear), delay);
  }

  /**
   * A positive value gets a leading "+", and a sound of 0 means silence at the end of the flight.
   */
  private void showFloatingText(int value, int color, int icon, Point from, Point to, int duration, int sound, boolean linear)
  {
// inflate new view
    LayoutInflater inflater = getLayoutInflater();
    View coinsView = inflater.inflate(R.layout.added_coins_layout, null, false);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    mapLayout.addView(coinsView, lp);
    TextViewWithFont tv = coinsView.findViewById(R.id.added_coins);
    tv.setText((value > 0 ? "+" : "") + value);
    tv.setTextColor(color);
    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    // Not laid out yet, so the offsets use the measured size.
    coinsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    coinsView.setX(from.x - coinsView.getMeasuredWidth() / 2);
    coinsView.setY(from.y - coinsView.getMeasuredHeight());
    final ViewPropertyAnimator anim = coinsView.animate().x(to.x).y(to.y).alpha(2f).setDuration(duration).setListener(new Animator.AnimatorListener()
    {
      @Override
      public void onAnimationEnd(Animator animator)
      {
        if(sound != 0)
        {
          AppUtils.createPlayer(self, sound);
        }
        mapLayout.removeView(coinsView);
      }

      @Override
      public void onAnimationCancel(Animator animator)
      {
      }

      @Override
      public void onAnimationRepeat(Animator animator)
      {
      }

      @Override
      public void onAnimationStart(Animator animator)
      {
      }
    });
    if(linear)
    {
      anim.setInterpolator(new LinearInterpolator());
    }
    anim.start();
  }

  /**
   * Sound-only items return right after playing their sound. The visual cases fall through to a
   * one-shot animation at the territory's point; for wall_breaker, showEffectsText picks the dome
   * explosion instead of the wall break.
   */
  void playItemEffect(TerritoryEntity ter, String name, boolean showEffectsText)
  {
    int animationResId;
    int soundResId;
    switch(name)
    {
      case "wall_breaker":
        animationResId = showEffectsText ? R.drawable.dome_explosion_animation : R.drawable.wall_break_animation;
        soundResId = showEffectsText ? R.raw.dome_explosion : R.raw.wall_break;
        break;
      case "fortifier":
      case "mega_fortifier":
        animationResId = R.drawable.energy_animation;
        soundResId = R.raw.hit_ascend;
        break;
      case "electrifier":
        animationResId = R.drawable.electricity_animation;
        soundResId = R.raw.electricity;
        break;
      case "anti_missile":
        AppUtils.createPlayer(self, R.raw.anti_missile);
        return;
      case "anti_destroyer":
        AppUtils.createPlayer(self, R.raw.anti_destroyer);
        return;
      case "mineActivated":
        soundResId = R.raw.sound_bomb_explosion_3;
        animationResId = R.drawable.bomb_explosion_animation;
        break;
      case "mega_power":
        AppUtils.createPlayer(self, R.raw.mega_power);
        return;
      case "drone":
        AppUtils.createPlayer(self, R.raw.drone);
        return;
      case "wall":
        AppUtils.createPlayer(self, R.raw.wall);
        return;
      case "dome":
        AppUtils.createPlayer(self, R.raw.dome_activated);
        return;
      case "speed_booster":
        AppUtils.createPlayer(self, R.raw.speed_booster);
        return;
      case "stealth_mode":
        AppUtils.createPlayer(self, R.raw.stealth_mode);
        return;
      case "path_tracker":
        AppUtils.createPlayer(self, R.raw.path_tracker);
        return;
      case "mine_detector":
        AppUtils.createPlayer(self, R.raw.mine_detector);
        return;
      case "mine":
        AppUtils.createPlayer(self, R.raw.planting_mine);
        return;
      default:
        return;
    }
    final Point pt = googleMap.getProjection().toScreenLocation(ter.pointOnSurface.toLatLng());
    // The effect is 2.5 times the marker scale; at scale 20 it is 50 px, centered by margins of
    // half its size. The negative right and bottom margins keep it at full size near the layout's
    // right and bottom edges.
    int size = (int)(getMarkerScale() * 2.5);
    // Freezes the camera for the effect; removeEffectView turns follow mode off again after the
    // refresh that follows.
    setFollowMode(true);
    AnimationDrawable animation = (AnimationDrawable)getResources().getDrawable(animationResId);
    final ImageView view = new ImageView(this);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
    params.leftMargin = pt.x - size / 2;
    params.topMargin = pt.y - size / 2;
    params.rightMargin = params.bottomMargin = -size;
    mapLayout.addView(view, params);
    AppUtils.createPlayer(self, soundResId);
    view.setBackground(animation);
    // Total length assumes every frame lasts as long as the first; for example 12 frames of 50 ms
    // give 600 ms.
    int duration = animation.getDuration(0) * animation.getNumberOfFrames();
    animation.setOneShot(true);
    animation.start();
    if(ter.health != null)
    {
      showTerritoryInfo(ter, true);
    }
    // When the animation ends a map refresh runs, and its callback removes the view whether the
    // request succeeds or fails.
    mapLayout.postDelayed(() -> scheduleEffectRemoval(view), duration);
  }

  private void scheduleEffectRemoval(final ImageView view)
  {
    refreshMapData(() -> removeEffectView(view));
  }

  private void removeEffectView(ImageView view)
  {
    mapLayout.removeView(view);
    setFollowMode(false);
  }

  /**
   * Each call restarts the hide timeout, so the popup closes userInfoTimeoutMs after the last
   * marker tap.
   */
  private void showUserInfoPopup(UserEntity user)
  {
    showView(R.id.user_info_layout);
    mapLayout.removeCallbacks(hideUserInfoRunnable);
    mapLayout.postDelayed(hideUserInfoRunnable, userInfoTimeoutMs);
    setTextById(R.id.user_info_name, user.username);
    setTextById(R.id.user_info_points, AppUtils.formatIntegerString(user.points));
    setTextOrHide(R.id.user_info_team_name, user.hasTeamDetails() ? user.team.name : null);
    if(user.hasTeamDetails())
    {
      findViewById(R.id.user_info_team_name).setOnClickListener(v -> onUserTeamClick(user, v));
    }
    App.bindFollowButton(this, user, (ImageView)findViewById(R.id.followUnfollow), null);
    App.bindChatButton(this, user, (ImageView)findViewById(R.id.button_chat_user));
    ImageView profileIv = findViewById(R.id.user_info_image);

// round placeholder shown until the profile picture loads
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_picture);
    RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
    bitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2);
    profileIv.setImageDrawable(bitmapDrawable);
    App.bindImageWithClick(profileIv, user.picture == null ? null : user.picture.URLs.getMedium(), true, user);
    setViewVisible(R.id.online, user.online);
    ImageView flagIv = findViewById(R.id.user_info_team_flag);
    App.bindImageWithClick(flagIv, user.hasTeamDetails() && user.team.flag != null ? user.team.flag.URLs.getSmallest() : null, false, user.team);
    // The flag is hidden for users without team details or without a flag image.
    flagIv.setVisibility(!user.hasTeamDetails() || user.team.flag == null ? View.INVISIBLE : View.VISIBLE);
    View.OnClickListener l = v -> onUserProfileClick(user, v);
    findViewById(R.id.user_info_image).setOnClickListener(l);
    findViewById(R.id.user_info_name).setOnClickListener(l);
    findViewById(R.id.button_close).setOnClickListener(v -> onUserInfoCloseClick(v));
  }

  private void onUserTeamClick(UserEntity user, View v)
  {
    TeamDetailsActivity.open(self, user.team.teamId);
  }

  private void onUserProfileClick(UserEntity user, View v)
  {
    UserProfileActivity.openProfile(self, user.userId);
  }

  private void onUserInfoCloseClick(View v)
  {
    setInvisible(R.id.user_info_layout);
  }

  /**
   * Three cases. The shown territory refills with animated bars, and an immediate request also
   * opens the panel. A different territory while the panel is closed and the call isn't immediate
   * fills silently. Otherwise the panel slides in when the call is immediate or more than 10
   * seconds have passed since the last slide-in, and does nothing in between.
   */
  void showTerritoryInfo(final TerritoryEntity ter, boolean immediate)
  {
    if(ter.equals(currentTerritory))
    {
      if(immediate)
      {
        showView(R.id.cur_territory_info_inner_layout);
        territoryInfoLayout.setX(App.displayMetrics.widthPixels - territoryInfoLayout.getWidth());
      }
      fillTerritoryInfo(ter, true);
    }
    else if(!isViewVisible(R.id.cur_territory_info_inner_layout) && !immediate)
    {
      fillTerritoryInfo(ter, false);
    }
    else if(immediate || System.currentTimeMillis() - lastTerritoryPopupTime > 10000)
    {
      animateTerritoryInfoIn(ter);
    }
  }

  /**
   * Slides the panel off screen for 300 ms, fills it with the new territory, then slides it back
   * in for 300 ms; the start time is recorded first for the 10-second throttle.
   */
  private void animateTerritoryInfoIn(final TerritoryEntity ter)
  {
    lastTerritoryPopupTime = System.currentTimeMillis();
    territoryInfoLayout.animate().x(App.displayMetrics.widthPixels).setDuration(300L).setListener(new Animator.AnimatorListener()
    {
      @Override
      public void onAnimationEnd(Animator animator)
      {
        AppUtils.createPlayer(self, R.raw.swish_in);
        fillTerritoryInfo(ter, false);
        showView(R.id.cur_territory_info_inner_layout);
        territoryInfoLayout.animate().x(App.displayMetrics.widthPixels - territoryInfoLayout.getWidth()).setDuration(300L).setListener(null).start();
      }

      @Override
      public void onAnimationCancel(Animator animator)
      {
      }

      @Override
      public void onAnimationRepeat(Animator animator)
      {
      }

      @Override
      public void onAnimationStart(Animator animator)
      {
      }
    }).start();
  }

  /**
   * Running bar animators are cancelled first so two animations don't write the same bars. With
   * animate, the bars move from the number now shown, whitespace removed, to the new value;
   * without it, they jump.
   */
  private void fillTerritoryInfo(final TerritoryEntity ter, boolean animate)
  {
    if(healthAnimator != null)
    {
      healthAnimator.cancel();
    }
    if(shieldAnimator != null)
    {
      shieldAnimator.cancel();
    }
    currentTerritory = ter;
    setTextById(R.id.cur_territory_created_since, ter.createdSince != null ? AppUtils.formatDuration(this, AppUtils.parseIntSafe(ter.createdSince)) : "");
    setTextById(R.id.cur_territory_area, AppUtils.formatFloat((float)ter.area) + " " + AreaUnitPrefs.getAreaUnit());
    setTextById(R.id.cur_territory_max_health, ter.maxHealth);
    setTextById(R.id.cur_territory_max_shield, ter.maxShield);
    if(ter.destroying != null)
    {
      setTextById(R.id.destroying_nb, ter.destroying);
    }
    if(ter.powering != null)
    {
      setTextById(R.id.powering_nb, ter.powering);
    }
    final ProgressBar pbhealth = findViewById(R.id.health_progress);
    pbhealth.setMax(AppUtils.parseIntSafe(ter.maxHealth));
    final ProgressBar pbshield = findViewById(R.id.shield_progress);
    pbshield.setMax(AppUtils.parseIntSafe(ter.maxShield));
    TextView tvhealth = findViewById(R.id.cur_territory_health);
    TextView tvshield = findViewById(R.id.cur_territory_shield);
    if(!animate)
    {
      tvhealth.setText(AppUtils.formatFloatString(ter.health));
      tvshield.setText(AppUtils.formatFloatString(ter.shield));
      pbhealth.setProgress((int)AppUtils.parseFloatSafe(ter.health));
      pbshield.setProgress((int)AppUtils.parseFloatSafe(ter.shield));
    }
    else
    {
      healthAnimator = AppUtils.animateProgress(tvhealth, pbhealth, AppUtils.isEmpty(tvhealth) ? 0 : AppUtils.parseFloatSafe(tvhealth.getText().toString().replaceAll("\\s+", "")), AppUtils.parseFloatSafe(ter.health));
      shieldAnimator = AppUtils.animateProgress(tvshield, pbshield, AppUtils.isEmpty(tvshield) ? 0 : AppUtils.parseFloatSafe(tvshield.getText().toString().replaceAll("\\s+", "")), AppUtils.parseFloatSafe(ter.shield));
    }
    ImageView flagIv = findViewById(R.id.cur_territory_team_flag);
    if(ter.team != null)
    {
      setAutoResizeText(R.id.cur_territory_team_name, ter.team.name, 13);
      View.OnClickListener l = v -> onTerritoryTeamClick(ter, v);
      findViewById(R.id.cur_territory_team_flag).setOnClickListener(l);
      findViewById(R.id.cur_territory_team_name).setOnClickListener(l);
      App.bindImageWithClick(flagIv, ter.team.flag == null ? null : ter.team.flag.URLs.getSmallest(), false, ter.team);
    }
    else
    {
      setTextById(R.id.cur_territory_team_name, "");
      flagIv.setVisibility(View.INVISIBLE);
    }
    // Only the owner (isOwner 1) gets the share button, and the action button shows attack when
    // isOwner is 0 and defense otherwise.
    if(ter.isOwner == 1)
    {
      showView(R.id.cur_ter_share);
      findViewById(R.id.cur_ter_share).setOnClickListener(v -> onTerritoryShareClick(ter, v));
    }
    else
    {
      setInvisible(R.id.cur_ter_share);
    }
    ((ImageView)findViewById(R.id.attack_button)).setImageResource(ter.isOwner == 0 ? R.drawable.panel_attack : R.drawable.panel_defense);
    findViewById(R.id.attack_button).setOnClickListener(v -> onAttackButtonClick(ter, v));
  }

  private void onTerritoryTeamClick(TerritoryEntity ter, View v)
  {
    if(ter.team != null)
    {
      TeamDetailsActivity.open(self, ter.team.teamId);
    }
  }

  /**
   * The connection indicator started here is stopped by the callback passed to SharingActivity.
   */
  private void onTerritoryShareClick(TerritoryEntity ter, View v)
  {
    startConnection();
    SharingActivity.shareTerritory(self, String.valueOf(ter.territoryId), new SimpleCallback()
    {
      @Override public void run()
      {
        stopConnection();
      }
    });
  }

  private void onAttackButtonClick(TerritoryEntity ter, View v)
  {
    if(BombStrikeController.attach(this).getStrikeState() != 1)
    {
      AppUtils.createPlayer(self, R.raw.attack_defend);
      clearPlacement();
      ItemsActivity.requestItems(self, ter, ter.isOwner == 0 ? "attack" : "defense");
    }
  }

  /**
   * Blinks the polygon every 600 ms by setting its fill alpha to 0xFF and, 300 ms later, clearing
   * the top bit; 0x7F112233 becomes 0xFF112233 and then 0x7F112233 again. The timer runs on its
   * own thread, so each blink is posted to the UI thread, and stopPolygonBlink ends it on the next
   * click, a map click or onPause.
   */
  @Override
  public void onPolygonClick(final Polygon polygon)
  {
    stopPolygonBlink();
    final TerritoryEntity ter = (TerritoryEntity)polygon.getTag();
// this check is required, as some polygon can be temporary, e.g. used as smoke over dropped territories
    if(ter == null)
    {
      return;
    }
    polygonBlinkTimer = new Timer();
    polygonBlinkTimer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        MapActivity.this.runOnUiThread(new Runnable()
        {
          public void run()
          {
            highlightPolygon(polygon);
          }

          private void highlightPolygon(Polygon polygon)
          {
            polygon.setFillColor(polygon.getFillColor() | 0xFF000000);
            new android.os.Handler().postDelayed(new Runnable()
            {
              public void run()
              {
                restorePolygon(polygon);
              }

              private void restorePolygon(Polygon polygon)
              {
                polygon.setFillColor(polygon.getFillColor() & 0x7FFFFFFF);
              }
            }, 300);
          }
        });
      }
    }, 0, 600);
    // Fresh details open the panel at once and redraw the enemy lines for that territory; a failed
    // request only reschedules the map refresh.
    new TerritoryDetailsRequest(new ServerSuccessListener<TerritoryEntity>()
    {
      @Override
      public void onSuccessResponse(String response, TerritoryEntity ter, int requestId)
      {
        onTerritoryLoaded(response, ter, requestId);
      }

      public void onTerritoryLoaded(String response, final TerritoryEntity ter, int requestId)
      {
        if(ter != null)
        {
          showTerritoryInfo(ter, true);
          MapActivity.this.syncEnemyLines(ter);
        }
      }
    }, new ServerErrorListener()
    {
      @Override
      public void onErrorResponse(ServerRequestError e)
      {
        scheduleMapRefresh();
      }
    }).setTerritoryId(ter.territoryId).execute(this.self);
  }

  /**
   * Permission and tracking wait for this callback, because startLocationTracking returns early
   * while the client is disconnected.
   */
  @Override
  public void onConnected(Bundle bundle)
  {
    requestLocationPermissionIfNeeded();
  }

  /**
   * Logs the cause and reconnects at once; a failed reconnect is only printed.
   */
  @Override
  public void onConnectionSuspended(int cause)
  {
    if(cause == CAUSE_SERVICE_DISCONNECTED)
    {
      Logger.warn("Takers", "Disconnected. Please re-connect.");
    }
    else if(cause == CAUSE_NETWORK_LOST)
    {
      Logger.warn("Takers", "Network lost. Please re-connect.");
    }
    Logger.warn("Takers", "Connection suspended");
// Attempt to reconnect
    try
    {
      googleApiClient.connect();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Creates a balanced request at 5-second intervals and subscribes, then shows the map at the
   * last known fix if there is one. updateLocationRequest then switches to high accuracy when
   * tracking was already started.
   */
  @SuppressWarnings("MissingPermission") protected void startLocationTracking()
  {
    if(!googleApiClient.isConnected() || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
    {
      return;
    }
    locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setInterval(gpsIntervalMs).setFastestInterval(gpsIntervalMs);
    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    lastFuseLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    if(lastFuseLocation != null)
    {
      mapLayout.setVisibility(View.VISIBLE);
      startStopButton.setVisibility(View.VISIBLE);
      if(googleMap != null)
      {
        moveToLocation(lastFuseLocation, false);
      }
    }
    updateStartStopButton();
    updateLocationRequest();
    if(googleMap != null)
    {
      googleMap.setMyLocationEnabled(true);
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult)
  {
// Refer to the javadoc for ConnectionResult to see what error codes might be returned
    Logger.warn("Takers", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
  }

  /**
   * Positions pass a series of gates. The first fix shows the map and loads data, identical fixes
   * are dropped, and the camera follows when allowed. Only while started does a fix go on: mock
   * fixes, a missing NMEA fix or a jump over 300 m block the send, and the rest feed the smoother
   * and go to the server.
   */
  @Override public void onLocationChanged(Location currentFuseLocation)
  {
    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
    {
      return;
    }
    if(currentFuseLocation == null)
    {
      return;
    }
    LatLng ll = new LatLng(currentFuseLocation.getLatitude(), currentFuseLocation.getLongitude());
    // The first fix also seeds the user's last location, which showAddedCoins may use before the
    // server answers.
    if(lastFuseLocation == null)
    {
      mapLayout.setVisibility(View.VISIBLE);
      currentUser.lastLocation = new PointObject(ll);
      startStopButton.setVisibility(View.VISIBLE);
    }
    else if(lastFuseLocation.equals(currentFuseLocation))
    {
      return;
    }
    if(lastFuseLocation == null)
    {
      moveToLocation(currentFuseLocation, false);
      refreshMapData(null);
    }
    else if(cameraFollowingUser)
    {
      moveToLocation(currentFuseLocation, true);
    }
    lastFuseLocation = currentFuseLocation;
    // Until the user presses start, fixes only move the camera and nothing is sent.
    if(!takeLocationStarted)
    {
      return;
    }
    if(App.isDebugBuild())
    {
      showView(R.id.debug_log2);
      setTextById(R.id.debug_log2, "" + (System.currentTimeMillis() - lastCorrectNmeaTime) / 1000);
    }
    clearStaleNmeaLocation();
    // A fix from a mock provider shows the failed-location message and is never sent.
    if(currentFuseLocation.isFromMockProvider())
    {
      AppUtils.showMessageIfNew(this, getString(R.string.failed_detect_location), true, true);
      return;
    }
    // Without a GPS fix the first 10 seconds show the searching message and later ones the
    // not-found message; a search started at t is still searching at t+8 s and not found at t+12
    // s.
    if(nmeaLocation == null)
    {
      if(gpsSearchStartTime == 0)
      {
        gpsSearchStartTime = System.currentTimeMillis();
      }
      if(System.currentTimeMillis() - gpsSearchStartTime < 10000)
      {
        AppUtils.showMessageIfNew(self, getString(R.string.searching_for_gps), true, false);
      }
      else
      {
        AppUtils.showMessageIfNew(self, getString(R.string.gps_signal_not_found_error), true, true);
      }
      return;
    }
    int distance = (int)currentFuseLocation.distanceTo(nmeaLocation);
    if(App.isDebugBuild())
    {
      showView(R.id.debug_log);
      setTextById(R.id.debug_log, "" + distance + " meters\n" + "lng:" + lastFuseLocation.getLongitude() + ", " + "lat:" + lastFuseLocation.getLatitude());
    }
    if(distance > maxGpsJumpMeters)
    {
      AppUtils.showMessageIfNew(this, getString(R.string.failed_detect_location), true, true);
      return;
    }
    // An accepted fix ends the search and hides all three messages before the fix is sent.
    gpsSearchStartTime = 0;
    AppUtils.hideMessagesFor(this, new int[] { R.string.failed_detect_location, R.string.gps_signal_not_found_error, R.string.searching_for_gps });
    if(!locationFilter.isInitialized())
    {
      locationFilter.initialize(currentFuseLocation, System.currentTimeMillis());
    }
    else
    {
      locationFilter.update(currentFuseLocation, System.currentTimeMillis());
    }
    if(googleMap != null)
    {
      requestLocationUpdate(currentFuseLocation);
    }
  }

  /**
   * Sends the fix with the visible bounds and zoom, so the answer can carry nearby lines, enemy
   * items and the current territory. Must run after onMapReady, since the bounds come from the
   * map's projection.
   */
  private void requestLocationUpdate(Location l)
  {
    if(App.isDebugBuild())
    {
      AppUtils.showServerRequestButton(this, true);
    }
    LocationObject loc = new LocationObject(l);
    new GisLocationRequest(this, new ServerSuccessListener<LocationResponseEntity>()
    {
      @Override
      public void onSuccessResponse(String responseText, LocationResponseEntity response, int requestId)
      {
        onLocationLoaded(responseText, response, requestId);
      }

      @SuppressWarnings("unused") public void onLocationLoaded(String responseText, LocationResponseEntity response, int requestId)
      {
        lastLocationResponse = response;
        // Shows the oversize badge, which hides itself 12 seconds after the last oversized answer
        // and opens an info popup when tapped.
        if(response.oversized > 0)
        {
          showView(R.id.oversize);
          mainHandler.removeCallbacksAndMessages(null);
          mainHandler.postDelayed(() -> hideOversize(), oversizeWarningDelayMs);
          findViewById(R.id.oversize).setOnClickListener(v -> showOversizeInfo(v));
        }
        if(response.coins > 0)
        {
          AppUtils.createPlayer(self, R.raw.sound_0013_collectable_03);
          showAddedCoins(new PointObject(response.user.lastLocation.toLatLng()), "" + response.coins, null);
        }
        // An exception in any step skips the remaining steps, so the header and team popup then
        // wait for the next answer.
        try
        {
          if(response.lines != null)
          {
            syncMyTeamLines(response);
          }
          if(response.enemyItems != null)
          {
            syncTeamItems(response.getEnemyTeamsItems(), false);
          }
          if(response.newTerritories != null && response.newTerritories.length != 0)
          {
            // A first captured territory moves the defense tutorial from -1 to 0; loadMapElements
            // shows it while the value is 0 and the user's joinTeam is "0".
            if(AppPreferences.getShowDefenseTutor() == -1)
            {
              AppPreferences.setShowDefenseTutor(0);
            }
            showVictoryEffect(response.newTerritories);
          }
          if(response.user != null)
          {
            UserEntity usr = usersById.get(response.user.userId);
            if(usr != null)
            {
              usr.lastLocation = response.user.lastLocation;
              loadUserMarkerIcon(usr);
            }
          }
          // lastLocationResponse is the same object as response here, stored at the top of this
          // handler.
          updateSpeed(lastLocationResponse.speed, false, 0);
          updateDistance(lastLocationResponse.distance);
          if(!AppUtils.isEmpty(lastLocationResponse.currentTerritory))
          {
            showTerritoryInfo(lastLocationResponse.currentTerritory, false);
            syncEnemyLines(lastLocationResponse.currentTerritory);
          }
          updateUserInfo(response.user);
          handleJoinTeamPopup(response.user);
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
      }

      private void showOversizeInfo(View v)
      {
        showInfoPopup(R.drawable.info_button, R.string.oversize, R.string.oversize_text);
      }

      private void hideOversize()
      {
        hideView(R.id.oversize);
      }
    }, new ServerErrorListener()
    {
      @Override
      public void onErrorResponse(ServerRequestError e)
      {
        // speedTooHigh shows the measured speed with the alert icon and the limit; mineActivated
        // plays the mine explosion at the location the server reports.
        ServerRequestErrorJson json = e.getServerRequestErrorJson();
        if(e.reasonIs("speedTooHigh"))
        {
          updateSpeed(json.getMessageSpeed(), true, json.getMessageSpeedLimit());
        }
        else if(e.reasonIs("mineActivated"))
        {
          PointObject pt = json.getMessageLocation();
          TerritoryEntity ter = new TerritoryEntity();
          ter.pointOnSurface = pt;
          playItemEffect(ter, "mineActivated", false);
        }
      }
    }).setLocation(loc).setBounds(new BoundsObject(googleMap.getProjection().getVisibleRegion().latLngBounds)).setZoom(googleMap.getCameraPosition().zoom).execute(self);
  }

  /**
   * The popup closes on any tap inside it.
   */
  private void showInfoPopup(int icon, int title, int text)
  {
    showView(R.id.info_popup);
    setImageRes(R.id.image_info_icon, icon);
    setTextRes(R.id.info_popup_popup_title, title);
    setTextRes(R.id.info_popup_popup_text, text);
    findViewById(R.id.info_popup).setOnClickListener(v -> onInfoPopupClick(v));
  }

  private void onInfoPopupClick(View v)
  {
    hideView(R.id.info_popup);
  }

  /**
   * Miles: under 500 m in feet, 300 m giving floor(984.24) = 984 ft; up to 1610 m in tenths of a
   * mile, 1000 m giving "0.6"; beyond that whole miles, 5000 m giving 3. Metric: whole meters
   * under 1000 m, then whole kilometers, so 2500 m shows 2.
   */
  private void updateDistance(float distanceMeters)
  {
    if(AppPreferences.isUnitMile())
    {
      if(distanceMeters < 500)
      {
        setTextInt(R.id.user_distance, (int)Math.floor(distanceMeters * 3.2808));
        setTextRes(R.id.user_distance_units, R.string.ft);
      }
      else if(distanceMeters < 1610)
      {
        DecimalFormat df = new DecimalFormat("###.#");
        setTextById(R.id.user_distance, df.format(distanceMeters * 0.00062137));
        setTextRes(R.id.user_distance_units, R.string.mi);
      }
      else
      {
        setTextInt(R.id.user_distance, (int)Math.floor(distanceMeters * 0.00062137));
        setTextRes(R.id.user_distance_units, R.string.mi);
      }
    }
    else
    {
      if(distanceMeters < 1000)
      {
        setTextInt(R.id.user_distance, (int)Math.floor(distanceMeters));
        setTextRes(R.id.user_distance_units, R.string.meter);
      }
      else
      {
        setTextInt(R.id.user_distance, (int)Math.floor(distanceMeters / 1000));
        setTextRes(R.id.user_distance_units, R.string.km);
      }
    }
  }

  /**
   * joinTeam "1" opens the first-territory popup; any other value clears the flag, and a null user
   * leaves both as they are.
   */
  private void handleJoinTeamPopup(UserEntity user)
  {
    if(user != null)
    {
      if(user.joinTeam != null && user.joinTeam.equals("1"))
      {
        firstTerritoryPopupShown = true;
        showView(R.id.first_territory_popup);
        findViewById(R.id.first_territory_popup_button).setOnClickListener(v -> onFirstTerritoryPopupClick(v));
      }
      else
      {
        firstTerritoryPopupShown = false;
      }
    }
  }

  private void onFirstTerritoryPopupClick(View v)
  {
    startActivity(new Intent(self, TeamSelectorActivity.class));
    firstTerritoryPopupShown = false;
    setInvisible(R.id.first_territory_popup);
  }

  /**
   * Animates from the number currently shown to the new speed over one second. isWrong switches to
   * the alert icon and shows the limit, converted and rounded, in the tamrur views.
   */
  private void updateSpeed(float speedMetersSeconds, boolean isWrong, float speedLimit)
  {
    setTextById(R.id.user_speed_units, getString(AppPreferences.isUnitMile() ? R.string.mph : R.string.km_h));
    TextView tvSpeed = findViewById(R.id.user_speed);
    AppUtils.animateCounter(tvSpeed, AppUtils.parseIntSafe(tvSpeed.getText().toString()), (int)Math.floor(toSpeedUnit(speedMetersSeconds)), 1000);
    ((ImageView)findViewById(R.id.user_speed_icon)).setImageResource(isWrong ? R.drawable.speed_icon_alert : R.drawable.speed_icon);
    if(!isWrong)
    {
      hideView(R.id.tamrur);
      hideView(R.id.tamrur_nb);
    }
    else
    {
      showView(R.id.tamrur);
      showView(R.id.tamrur_nb);
      setTextInt(R.id.tamrur_nb, Math.round(toSpeedUnit(speedLimit)));
    }
  }

  /**
   * Divides meters per second by the size of one unit; 10 m/s gives about 36.0 km/h or 22.4 mph.
   */
  private float toSpeedUnit(float speedM_s)
  {
    return (float)(speedM_s / (AppPreferences.isUnitMile() ? 0.44704 : 0.27777));
  }

  /**
   * The Facebook manager sees every result, even a cancel, before the result check. Request codes:
   * 2 shows the rewarded video, 3 retries the friends request after login, 5 activates a dome
   * after the free gift popup, 6 activates the dome confirmed by the yes/no popup, and any other
   * OK result carrying an item code is an item chosen in the items screen.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if(facebookCallbackManager != null)
    {
      facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
    if(resultCode != RESULT_OK)
    {
      return;
    }
    if(requestCode == 2)
    {
      if(App.getInstance().rewardedVideoAd.isLoaded())
      {
        App.getInstance().rewardedVideoAd.show();
      }
    }
    else if(requestCode == 3)
    {
      askFriendsForCoins();
    }
    else if(requestCode == 5)
    {
      new ItemsGetRequest((ServerSuccessListener<ItemsArray>) (s, r, c) -> onDomeItemsLoaded(s, r, c), null).setCategoryCode("defense").execute(this);
    }
    else if(requestCode == 6)
    {
      new ItemUseRequest(self, (s, r, c) -> onDomeActivatedResponse(s, r, c), null).setItemId(data.getStringExtra("extra_item_id")).setDropLocation(new LocationObject(new PointObject())).ignoreErrors().execute(self);
    }
    else if(data.hasExtra("extra_item_code"))
    {
      final String itemId = data.getStringExtra("extra_item_id");
      final String itemCode = data.getStringExtra("extra_item_code");
      final String imageUrl = data.getStringExtra("extra_image_url");
      final TerritoryEntity ter = (TerritoryEntity)data.getSerializableExtra("extra_territory");
      // Power items are used at once, a dome first asks for confirmation under code 6, and other
      // items enter placement on the map once a bitmap for them is available.
      if(data.getStringExtra("extra_category_code").equals("power"))
      {
        new ItemUseRequest(this, (ServerSuccessListener<ItemUseResponseEntity>) (s, r, c) -> handleItemUseResponse(itemCode, s, r, c), null).setItemId(itemId).ignoreErrors().execute(self);
      }
      else if(itemCode.equals("dome"))
      {
        startActivityForResult(new Intent(self, PopupYesNoActivity.class).putExtras(data), 6);
      }
      else if(googleMap != null)
      {
        int image = getDrawableId(itemCode);
        final Bitmap itemBmp = BitmapFactory.decodeResource(getResources(), image);
        // When no bitmap decodes from a local drawable, the item image is downloaded from its URL
        // and placement starts when it arrives; a failed download starts nothing.
        if(itemBmp != null)
        {
          startItemPlacement(data, itemId, itemCode, ter, itemBmp);
        }
        else
        {
          Target target = new Target()
          {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
            {
              startItemPlacement(data, itemId, itemCode, ter, bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable)
            {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable)
            {
            }
          };
          Picasso.with(this).load(imageUrl).into(target);
        }
      }
    }
  }

  /**
   * Uses the first dome found in the defense items; the empty drop location makes the server place
   * it without a map point.
   */
  private void onDomeItemsLoaded(String response, ItemsArray r, int requestId)
  {
    for(ItemEntity item : r.items)
    {
      if(item.itemCode.equals("dome"))
      {
        new ItemUseRequest(self, (s2, r2, c2) -> onDomeActivated(s2, r2, c2), null).setItemId(item.itemId).setDropLocation(new LocationObject(new PointObject())).ignoreErrors().execute(self);
        break;
      }
    }
  }

  private void onDomeActivated(String response, JsonEntity r, int requestId)
  {
    AppUtils.createPlayer(self, R.raw.dome_activated);
  }

  private void onDomeActivatedResponse(String response, JsonEntity r, int requestId)
  {
    AppUtils.createPlayer(self, R.raw.dome_activated);
  }

  private void handleItemUseResponse(String code, String response, ItemUseResponseEntity r, int requestId)
  {
    if(r.user != null)
    {
      updateUserInfo(r.user);
    }
    TerritoryEntity ter;
    if(r.territory != null)
    {
      ter = r.territory;
    }
    else
    {
      ter = new TerritoryEntity();
    }
    ter.pointOnSurface = null;
    playItemEffect(ter, code, false);
  }

  /**
   * Centers and locks the camera on the target, then adds a draggable marker whose tag is the item
   * intent, which the drag callbacks check. Destroyer and missiles get an invisible marker and are
   * armed in BombStrikeController; other items get the pin with their image, composed as in
   * onMarkerClick. The area overlay and confirm panel follow.
   */
  private void startItemPlacement(Intent intent, String itemId, String itemCode, TerritoryEntity ter, Bitmap itemBmp)
  {
    setCameraLocked(true);
    googleMap.moveCamera(CameraUpdateFactory.newLatLng(ter.getLatLng()));
    Bitmap markerBitmap;
    boolean needsTarget = itemCode.equals("destroyer") || itemCode.equals("missile") || itemCode.equals("black_missile");
    if(needsTarget)
    {
      int image = R.drawable.pixel;
      markerBitmap = BitmapFactory.decodeResource(getResources(), image);
      BombStrikeController.attach(this).armItem(itemId, ter.getLocation(), itemBmp);
    }
    else
    {
      int image = R.drawable.drop_location;
      Bitmap pinBitmap = BitmapFactory.decodeResource(getResources(), image);
      int width = pinBitmap.getWidth();
      int height = pinBitmap.getHeight() * 2;
      markerBitmap = Bitmap.createBitmap(width, height, pinBitmap.getConfig());
      Canvas canvas = new Canvas(markerBitmap);
      canvas.drawBitmap(pinBitmap, 0, 0, null);
      int size = (int)(width * 0.8f);
      Bitmap scaled = AppUtils.scaleBitmap(itemBmp, size, size);
      float left = width * 0.10f;
      float top = width * 0.10f;
      canvas.drawBitmap(scaled, left, top, null);
    }
    placementMarker = googleMap.addMarker(new MarkerOptions().position(ter.getLatLng()).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
    placementMarker.setAnchor(0.5f, 0.5f);
    placementMarker.setTag(intent);
    placementMarker.setZIndex(3500f);
    showItemArea(itemCode, itemId);
    animateToConfirm();
    findViewById(R.id.button_x).setOnClickListener(v -> onCancelPlacementClick(v));
    // The confirm listener captures this item's values, so pressing confirm uses the item being
    // placed at that time.
    findViewById(R.id.button_v).setOnClickListener(v -> onConfirmPlacementClick(needsTarget, itemCode, itemId, ter, v));
    markerBitmap.recycle();
  }

  /**
   * The bomb UI is reset before the placement is cleared.
   */
  private void onCancelPlacementClick(View view)
  {
    BombStrikeController.attach(this).resetUi();
    clearPlacement();
  }

  /**
   * Ordinary items are dropped at the marker's current position, which may have been dragged, with
   * the last fused fix as source. Targeted items go to BombStrikeController at the marker
   * position, or at the original territory when the marker is gone.
   */
  private void onConfirmPlacementClick(boolean needsTarget, final String itemCode, final String itemId, final TerritoryEntity ter, View view)
  {
    if(!needsTarget)
    {
      if(placementMarker != null)
      {
        final PointObject dropPoint = new PointObject(placementMarker.getPosition());
        new ItemUseRequest(this, (ServerSuccessListener<ItemUseResponseEntity>) (s, r, c) -> handleItemUseResult(dropPoint, itemCode, s, r, c), null).setItemId(itemId).setDropLocation(new LocationObject(dropPoint)).setSrcLocation(new LocationObject(lastFuseLocation)).ignoreErrors().execute(self);
        clearPlacement();
      }
    }
    else
    {
      setCameraLocked(true);
      TerritoryEntity territory = placementMarker != null ? new TerritoryEntity(placementMarker.getPosition()) : ter;
      BombStrikeController.attach(this).useItem(itemId, itemCode, lastFuseLocation, territory);
      clearPlacement();
    }
  }

  /**
   * The effect plays at the drop point even when the server returns a territory with its own
   * point.
   */
  private void handleItemUseResult(PointObject dropPoint, String code, String response, ItemUseResponseEntity r, int requestId)
  {
    if(r.user != null)
    {
      updateUserInfo(r.user);
    }
    TerritoryEntity ter;
    if(r.territory != null)
    {
      ter = r.territory;
    }
    else
    {
      ter = new TerritoryEntity();
    }
    ter.pointOnSurface = dropPoint;
    playItemEffect(ter, code, false);
  }

  /**
   * Draws the area image centered on the placement marker, sized in meters as twice the item's
   * radius; a mine with radius 62 covers 124 m by 124 m. Items without an area image use the
   * transparent pixel. placementMarker must be set before this is called.
   */
  private void showItemArea(String itemCode, String itemId)
  {
    int radius = getItemRadius(itemCode);
    int areaImage = R.drawable.pixel;
    int diameter = radius * 2;
    switch(itemCode)
    {
      case "destroyer":
        areaImage = R.drawable.bomb_area;
        break;
      case "anti_missile":
        areaImage = R.drawable.bomb_area;
        break;
      case "anti_destroyer":
        areaImage = R.drawable.anti_destroyer_area;
        break;
      case "mine":
        areaImage = R.drawable.mine_area;
        break;
    }
    Bitmap areaBitmap = AppUtils.loadBitmap(this, areaImage);
    GroundOverlayOptions options = new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(areaBitmap)).position(placementMarker.getPosition(), diameter, diameter);
    placementOverlay = googleMap.addGroundOverlay(options);
    placementOverlay.setZIndex(3500f);
    placementOverlay.setTag(itemId);
  }

  /**
   * Coordinates arrive as strings, x being the longitude and y the latitude. When the map isn't
   * ready, a connection indicator runs and the move is retried after two seconds. A purchase flies
   * each bought currency from the shop button, 200 ms apart, and updates the header two seconds
   * after the last offset: all three start at 0, 200 and 400 ms, and the header updates at 2400
   * ms.
   */
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    if(intent.hasExtra("x"))
    {
      setCameraLocked(true);
      Location location = new Location("");
      location.setLongitude(AppUtils.parseDoubleSafe(intent.getStringExtra("x")));
      location.setLatitude(AppUtils.parseDoubleSafe(intent.getStringExtra("y")));
      if(googleMap != null)
      {
        moveToLocation(location, true);
        refreshMapData(null);
      }
      else
      {
        startConnection();
        new Handler().postDelayed(() -> moveToLocationAndRefresh(location), 2000);
      }
      updateUserInfo(null);
    }
    else if(intent.hasExtra("extra_purchase_response_entity"))
    {
      final PurchaseResponseEntity purchase = (PurchaseResponseEntity)intent.getSerializableExtra("extra_purchase_response_entity");
      View shopBtn = findViewById(R.id.button_shop);
      int timeOffset = 0;
      if(purchase.coins > 0)
      {
        animateCoinsFromView(shopBtn, findViewById(R.id.user_coins), purchase.coins, getColorRes(R.color.color_coins), timeOffset, R.raw.sound_0012_ui_coins_pickup, R.drawable.coins, 1500, false);
        timeOffset += 200;
      }
      if(purchase.energy > 0)
      {
        animateCoinsFromView(shopBtn, findViewById(R.id.user_energy), purchase.energy, getColorRes(R.color.color_energy), timeOffset, R.raw.energy_in, R.drawable.energy, 1500, false);
        timeOffset += 200;
      }
      if(purchase.gems > 0)
      {
        animateCoinsFromView(shopBtn, findViewById(R.id.user_gems), purchase.gems, getColorRes(R.color.color_gems), timeOffset, R.raw.gem_in, R.drawable.gems, 1500, false);
      }
      getContentRoot().postDelayed(() -> updateUserFromPurchase(purchase), timeOffset + 2000);
    }
    else
    {
      updateUserInfo(null);
    }
  }

  /**
   * Stops the indicator started in onNewIntent, then moves and refreshes with the map that should
   * exist by now.
   */
  private void moveToLocationAndRefresh(final Location location)
  {
    stopConnection();
    moveToLocation(location, true);
    refreshMapData(null);
  }

  private void updateUserFromPurchase(PurchaseResponseEntity purchase)
  {
    updateUserInfo(purchase.user);
  }

  /**
   * Claims the reward for a watched video. The request is signed with the date it carries, so the
   * same date string goes into both the signature and the request.
   */
  private void requestPurchaseFromAd()
  {
    PurchaseFromAdRequest request = new PurchaseFromAdRequest(this, new ServerSuccessListener<PurchaseFromAdEntity>()
    {
      @Override public void onSuccessResponse(String url, PurchaseFromAdEntity response, int id)
      {
        onPurchased(url, response, id);
      }

      public void onPurchased(String requestUrl, PurchaseFromAdEntity response, int responseId)
      {
        AppUtils.createPlayer(MapActivity.this.self, R.raw.sound_0012_ui_coins_pickup);
      }
    }, null);
    // The date is formatted in UTC so it doesn't depend on the device's time zone.
    SimpleDateFormat dmyLong = new SimpleDateFormat("yyyyMMdd'T'HHmmss'.'sss'Z'");
    dmyLong.setTimeZone(TimeZone.getTimeZone("UTC"));
    String date = dmyLong.format(new Date());
    String t2 = AppUtils.getDecodedToken();
// the signature covers method, API version, path, user id and date, keyed with the token
    String raw = "POST/v" + getString(R.string.api_version_nb) + request.getUrl() + AppPreferences.getUserId2() + date;
    raw += t2;
    String signature = AppUtils.sha1Hex(raw);
    request.setAlgorithm("sigv1").setDate(date).setSignature(signature).execute(this);
  }

  /**
   * Location updates are stopped before the activity is torn down, and billing is released last.
   */
  @Override protected void onDestroy()
  {
    App.getInstance().rewardedVideoAd.destroy(this);
    stopLocationUpdates();
    super.onDestroy();
    billingManager.destroy();
  }

  /**
   * Billing broadcasts trigger a fresh inventory query.
   */
  @Override
  public void onPurchasesUpdated()
  {
    Logger.debug("Takers", "Received broadcast notification. Querying inventory.");
    billingManager.queryInventory();
  }

  protected boolean isFullscreen()
  {
    return false;
  }

  /**
   * Undoes any placement: hides the radar, animates back to the control panel if the confirm panel
   * is showing, otherwise refreshes the start button, and removes the marker and area overlay.
   */
  void clearPlacement()
  {
    MapRadarHelper.getInstance().hide(MapActivity.getInstance());
    if(isViewVisible(R.id.panel_screen_confirm))
    {
      hideControlPanel();
    }
    else
    {
      updateStartStopButton();
    }
    if(placementMarker != null)
    {
      removeMarker(placementMarker);
      placementMarker = null;
    }
    if(placementOverlay != null)
    {
      placementOverlay.remove();
    }
    // resetUi runs only while getStrikeState() returns 0.
    if(BombStrikeController.attach(this).getStrikeState() == 0)
    {
      BombStrikeController.attach(this).resetUi();
    }
  }

  private void stopPolygonBlink()
  {
    if(polygonBlinkTimer != null)
    {
      polygonBlinkTimer.cancel();
      polygonBlinkTimer = null;
    }
  }

  /**
   * Area radius in meters per item code; 0 means no area, and onMarkerClick then draws the pin
   * instead of an invisible marker.
   */
  private int getItemRadius(String code)
  {
    switch(code)
    {
      case "destroyer":
        return 36;
      case "anti_missile":
        return 161;
      case "anti_destroyer":
        return 62;
      case "mine":
        return 62;
      default:
        return 0;
    }
  }

  /**
   * Needs a ready and resting map; otherwise it only reschedules itself 10 seconds later. With the
   * radar scan off and the camera following, the radar azimuth follows the bearing of the visible
   * region. Bounds and zoom are read here on the UI thread, and the request runs on a new thread.
   */
  public void refreshMapData(final Runnable callback)
  {
    if(googleMap == null || cameraMoving)
    {
      scheduleMapRefresh();
      return;
    }
    if(App.isDebugBuild())
    {
      AppUtils.showServerRequestButton(this, false);
    }
    VisibleRegion region = googleMap.getProjection().getVisibleRegion();
    if(!MapRadarHelper.scanEnabled)
    {
      float bearing = MapRadarHelper.computeRegionBearing(region);
      if(cameraFollowingUser)
      {
        MapRadarHelper.getInstance().setRadarAzimuth(bearing);
      }
    }
    final BoundsObject bounds = new BoundsObject(region.latLngBounds);
    final float zoom = googleMap.getCameraPosition().zoom;
    new Thread(() -> loadMapElements(callback, bounds, zoom)).start();
  }

  /**
   * Runs on the worker thread at background priority. The callback given to refreshMapData runs
   * first in both listeners, so effect views waiting on this load are removed even when the answer
   * is stale or fails.
   */
  private void loadMapElements(final Runnable callback, BoundsObject bounds, float zoom)
  {
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    GisMapElementsRequest request = new GisMapElementsRequest(new ServerSuccessListener<MapElementsEntity>()
    {
      @Override
      public void onSuccessResponse(String responseText, MapElementsEntity response, int requestId)
      {
        onMapElementsLoaded(responseText, response, requestId);
      }

      public void onMapElementsLoaded(String response, MapElementsEntity r, final int requestId)
      {
        if(callback != null)
        {
          callback.run();
        }
        // requestSequence holds the id of the newest map request, and the answer to an older one
        // is dropped here. Ids only grow, so an answer that comes before the worker thread has
        // stored its id is kept. The callback has already run, so effect views waiting on this
        // load are still removed. A dropped answer also skips scheduleMapRefresh, leaving the next
        // refresh to the newer request.
        if(requestId < requestSequence)
        {
          return;
        }
        // Only the entry marked as the current user updates the header, distance, team popup and
        // defense tutorial.
        for(UserEntity user : r.users)
        {
          if(user.isMe())
          {
            updateUserInfo(user);
            updateDistance(user.distanceOfLastHours);
            handleJoinTeamPopup(user);
            if("0".equals(user.joinTeam) && AppPreferences.getShowDefenseTutor() == 0)
            {
              showDefenseTutorial();
            }
          }
        }
        // Sync is skipped while zoom gestures are off, which is the case while setFollowMode(true)
        // holds the camera for an effect; the refresh is still rescheduled.
        if(googleMap != null && googleMap.getUiSettings().isZoomGesturesEnabled())
        {
          try
          {
            if(r.territories != null)
            {
              MapActivity.this.syncTerritories(r.getTerritories());
            }
            // A newer request can start on another thread while these sync steps run, so the id is
            // checked again between steps and the rest is abandoned once a newer one is stored.
            if(requestId < requestSequence)
            {
              return;
            }
            if(r.destroyedTerritories != null)
            {
              MapActivity.this.syncSmokedTerritories(r.getDestroyedTerritories());
            }
            if(requestId < requestSequence)
            {
              return;
            }
            if(r.users != null)
            {
              MapActivity.this.syncUsers(r.getUsers());
            }
            if(requestId < requestSequence)
            {
              return;
            }
            if(r.teamItems != null)
            {
              MapActivity.this.syncTeamItems(r.getMyTeamItems(), true);
            }
            if(requestId < requestSequence)
            {
              return;
            }
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }
        MapActivity.this.scheduleMapRefresh();
      }
    }, new ServerErrorListener()
    {
      @Override
      public void onErrorResponse(ServerRequestError e)
      {
        if(callback != null)
        {
          callback.run();
        }
        MapActivity.this.scheduleMapRefresh();
      }
    });
    Request task = request.setBounds(bounds).setZoom(zoom).execute(this.self);
    requestSequence = request.id;
    // A null task means nothing was sent, so the loop is rescheduled here and the callback runs on
    // the UI thread instead of from a listener.
    if(task == null)
    {
      scheduleMapRefresh();
      if(callback != null)
      {
        runOnUiThread(callback::run);
      }
    }
  }

  /**
   * App.clearHandler runs before the post, and each load or failure ends in this call, which keeps
   * the refresh loop running every 10 seconds.
   */
  private void scheduleMapRefresh()
  {
    App.clearHandler();
    App.handler.postDelayed(() -> onScheduledRefresh(), dataRefreshIntervalMs);
  }

  private void onScheduledRefresh()
  {
    runOnUiThread(() -> refreshMapNow());
  }

  private void refreshMapNow()
  {
    refreshMapData(null);
  }

  /**
   * Diffs the encoded lines. Held keys missing from the answer are removed from the map and the
   * table, keys present are struck from the new list, and whatever remains is drawn. Holding {a,
   * b} with an answer of [b, c] removes a, keeps b and draws c. A line that fails to decode is
   * stored as null, so it isn't retried while the server keeps sending it.
   */
  private void syncMyTeamLines(LocationResponseEntity response)
  {
    ArrayList<String> newLines = new ArrayList<String>();
    Collections.addAll(newLines, response.lines);
    Iterator<Map.Entry<String, Polyline>> iterator = myTeamLines.entrySet().iterator();
    while(iterator.hasNext())
    {
      Map.Entry<String, Polyline> entry = iterator.next();
      String encodedLine = entry.getKey();
      if(!newLines.contains(encodedLine))
      {
        Polyline line = entry.getValue();
        if(line != null)
        {
          line.remove();
        }
        iterator.remove();
      }
      else
      {
        newLines.remove(encodedLine);
      }
    }
    for(String line : newLines)
    {
      if(!myTeamLines.containsKey(line))
      {
        Polyline pl = createPolyline(line, true);
        myTeamLines.put(line, pl);
      }
    }
  }

  /**
   * A territory without lines removes all enemy lines; otherwise the same diff as syncMyTeamLines
   * runs against enemyLines.
   */
  private void syncEnemyLines(TerritoryEntity ter)
  {
    if(ter.lines == null)
    {
      for(Polyline polyline : enemyLines.values())
      {
        polyline.remove();
      }
      enemyLines.clear();
      return;
    }
    ArrayList<String> newLines = new ArrayList<String>();
    Collections.addAll(newLines, ter.lines);
    Iterator<Map.Entry<String, Polyline>> iterator = enemyLines.entrySet().iterator();
    while(iterator.hasNext())
    {
      Map.Entry<String, Polyline> entry = iterator.next();
      String encodedLine = entry.getKey();
      if(!newLines.contains(encodedLine))
      {
        Polyline line = entry.getValue();
        if(line != null)
        {
          line.remove();
        }
        iterator.remove();
      }
      else
      {
        newLines.remove(encodedLine);
      }
    }
    for(String line : newLines)
    {
      if(!enemyLines.containsKey(line))
      {
        Polyline pl = createPolyline(line, false);
        enemyLines.put(line, pl);
      }
    }
  }

  /**
   * The tag is cleared after removal, and applyTerritoryIcon skips markers without a tag, so a
   * late flag download doesn't touch a removed marker. Failures are only printed.
   */
  void removeMarker(Marker marker)
  {
    if(marker != null)
    {
      try
      {
        marker.remove();
        marker.setTag(null);
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Matches held territories to the answer by id. Missing ones lose their polygon and markers;
   * SparseArray.delete shifts later entries, so the index isn't advanced then. Matched ones are
   * updated in place and consumed from the answer, so whatever remains is new and gets a polygon,
   * placeholder marker and flag. Holding {1, 2} with an answer {2, 3} removes 1, updates 2 and
   * adds 3.
   */
  private synchronized void syncTerritories(SparseArray<TerritoryEntity> territories)
  {
    int size = getMarkerScale();
    int ii = 0;
    while(ii < territoriesById.size())
    {
      TerritoryEntity prev = territoriesById.valueAt(ii);
      TerritoryEntity ter = territories.get(prev.territoryId);
      if(ter == null)
      {
        if(prev.polygon != null)
        {
          prev.polygon.remove();
        }
        removeMarker(prev.marker);
        removeMarker(prev.droneMarker);
        territoriesById.delete(prev.territoryId);
        continue;
      }
      // A polygon's stroke depends on wall and dome state, so a change of either rebuilds it.
      if(prev.wall != ter.wall && prev.polygon != null)
      {
        prev.polygon.remove();
        prev.polygon = createPolygon(ter, false);
      }
      if(prev.team != null && ter.team != null && prev.team.hasDome() != ter.team.hasDome())
      {
        prev.polygon.remove();
        prev.polygon = createPolygon(ter, false);
      }
      boolean updateFlag = prev.needToRedrawFlag(ter);
      prev.copyFrom(ter);
      if(updateFlag)
      {
        updateTerritoryFlag(prev, size);
      }
      // Removing the matched entry from the answer is what keeps it out of the creation loop
      // below.
      territories.delete(ter.territoryId);
      if(prev.equals(currentTerritory))
      {
        showTerritoryInfo(prev, false);
      }
      ii++;
    }
    for(ii = 0; ii < territories.size(); ii++)
    {
      TerritoryEntity ter = territories.valueAt(ii);
      ter.polygon = createPolygon(ter, false);
      ter.marker = googleMap.addMarker(new MarkerOptions().position(ter.getLatLng()).icon(pixelIcon));
      // The anchor near the icon's bottom-left corner puts the flag's lower left edge on the
      // territory's point.
      ter.marker.setAnchor(0.03f, 0.98f);
      ter.marker.setTag(ter);
      ter.marker.setZIndex(2000);
      territoriesById.append(ter.territoryId, ter);
      updateTerritoryFlag(ter, size);
    }
  }

  /**
   * Same matching as syncTerritories for destroyed territories, but held entries only copy the new
   * data, and new ones get a grey polygon and a smoke view instead of a flag.
   */
  private synchronized void syncSmokedTerritories(SparseArray<TerritoryEntity> territories)
  {
    int ii = 0;
    while(ii < smokedTerritories.size())
    {
      TerritoryEntity prev = smokedTerritories.valueAt(ii);
      TerritoryEntity ter = territories.get(prev.territoryId);
      if(ter == null)
      {
        if(prev.polygon != null)
        {
          prev.polygon.remove();
        }
        if(prev.smokeImageView != null)
        {
          mapLayout.removeView(prev.smokeImageView);
        }
        removeMarker(prev.marker);
        removeMarker(prev.droneMarker);
        smokedTerritories.delete(prev.territoryId);
        continue;
      }
      prev.copyFrom(ter);
      territories.delete(ter.territoryId);
      if(prev.equals(currentTerritory))
      {
        showTerritoryInfo(ter, false);
      }
      ii++;
    }
    for(ii = 0; ii < territories.size(); ii++)
    {
      TerritoryEntity ter = territories.valueAt(ii);
      ter.polygon = createPolygon(ter, true);
      ter.smokeImageView = createSmokeView(ter.pointOnSurface);
      smokedTerritories.append(ter.territoryId, ter);
    }
  }

  /**
   * Known users are updated in place and their markers moved; new users get a placeholder marker,
   * above others when it is the current user, and their icon starts loading. Users absent from the
   * answer are collected first and removed after the loop, since the map can't shrink while it is
   * being iterated.
   */
  private synchronized void syncUsers(HashMap<String, UserEntity> users)
  {
    for(UserEntity user : users.values())
    {
      UserEntity prev = usersById.get(user.userId);
      if(prev != null)
      {
        prev.copyFrom(user);
        prev.marker.setPosition(prev.lastLocation.toLatLng());
      }
      else
      {
        user.marker = googleMap.addMarker(new MarkerOptions().position(user.lastLocation.toLatLng()).icon(pixelIcon));
        user.marker.setAnchor(0.5f, 1f);
        user.marker.setTag(user);
        user.marker.setZIndex(user.isMe() ? 2500 : 2100);
        loadUserMarkerIcon(user);
        usersById.put(user.userId, user);
      }
    }
    ArrayList<String> staleIds = new ArrayList<>();
    for(UserEntity user : usersById.values())
    {
      if(users.get(user.userId) == null)
      {
        removeMarker(user.marker);
        staleIds.add(user.userId);
      }
    }
    for(String staleId : staleIds)
    {
      usersById.remove(staleId);
    }
  }

  /**
   * Plays the victory sound and refreshes the map at once; the fireworks start 1.5 seconds later.
   */
  private void showVictoryEffect(final TerritoryEntity[] territories)
  {
    victorySound = AppUtils.createPlayer(self, R.raw.victory);
    refreshMapData(null);
    mapLayout.postDelayed(() -> playFireworks(territories), 1500);
  }

  /**
   * Follow mode is turned on once for all the fireworks, and only the removal of the last view
   * turns it off.
   */
  private void playFireworks(TerritoryEntity[] territories)
  {
    setFollowMode(true);
    for(int ii = 0; ii < territories.length; ii++)
    {
      boolean isLast = ii == territories.length - 1;
      TerritoryEntity ter = territories[ii];
      int size = (int)(getMarkerScale() * 2.5);
      Point pt = googleMap.getProjection().toScreenLocation(ter.getLatLng());
      final ImageView view = new ImageView(self);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
      params.leftMargin = pt.x - size / 2;
      params.topMargin = pt.y - size / 2;
      params.rightMargin = params.bottomMargin = -size;
      mapLayout.addView(view, params);
      AnimationDrawable animation = (AnimationDrawable)getResources().getDrawable(R.drawable.fireworks);
      view.setBackground(animation);
      animation.setOneShot(true);
      animation.start();
      fireworksSound = AppUtils.createPlayer(self, R.raw.fireworks);
      mapLayout.postDelayed(() -> removeFireworkView(view, isLast), 1000);
    }
  }

  private void removeFireworkView(ImageView view, boolean isLast)
  {
    mapLayout.removeView(view);
    if(isLast)
    {
      setFollowMode(false);
    }
  }

  /**
   * Items are matched by teamItemId. Missing ones lose their marker, held ones keep their marker
   * as it is, and the rest are added with a new marker.
   */
  private synchronized void syncTeamItems(SparseArray<TeamItemEntity> items, boolean isMy)
  {
    final SparseArray<TeamItemEntity> teamItems = isMy ? this.myTeamItems : this.enemyTeamItems;
    int ii = 0;
    while(ii < teamItems.size())
    {
      TeamItemEntity prev = teamItems.valueAt(ii);
      TeamItemEntity item = items.get(prev.teamItemId);
      if(item == null)
      {
        removeMarker(prev.marker);
        teamItems.delete(prev.teamItemId);
        continue;
      }
      items.delete(item.teamItemId);
      ii++;
    }
    for(ii = 0; ii < items.size(); ii++)
    {
      TeamItemEntity item = items.valueAt(ii);
      teamItems.append(item.teamItemId, item);
      updateTeamItemMarker(item, isMy);
    }
  }

  /**
   * Three levels: the flag already scaled for this width, then the original flag cached by team
   * id, then a download that fills both. A 64 by 48 flag at width 20 scales to 20 by 15. flagSize
   * is set before loading, so onCameraIdle doesn't request the same size again.
   */
  private void updateTerritoryFlag(final TerritoryEntity ter, final int wdt)
  {
    try
    {
      if(AppUtils.isEmpty(ter.team) || AppUtils.isEmpty(ter.team.flag))
      {
        return;
      }
      ter.flagSize = wdt;
      final String cacheId = ter.team.teamId + "-" + wdt;
      Bitmap cached = bitmapCache.get(cacheId);
      if(cached != null)
      {
        applyTerritoryIcon(cached, ter, wdt, cacheId);
        return;
      }
      cached = bitmapCache.get(ter.team.teamId);
      if(cached != null)
      {
        int h2 = (int)((float)cached.getHeight() / cached.getWidth() * wdt);
        Bitmap modified = AppUtils.scaleBitmap(cached, wdt, h2);
        bitmapCache.put(cacheId, modified);
        applyTerritoryIcon(modified, ter, wdt, cacheId);
      }
      else
      {
        synchronized(this)
        {
          // The target is stored on the territory while loading and cleared when the load ends,
          // either way.
          ter.target = new Target()
          {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
            {
              bitmapCache.put(ter.team.teamId, bitmap);
              int h2 = (int)((float)bitmap.getHeight() / bitmap.getWidth() * wdt);
              Bitmap modified = AppUtils.scaleBitmap(bitmap, wdt, h2);
              bitmapCache.put(cacheId, modified);
              applyTerritoryIcon(modified, ter, wdt, cacheId);
              ter.target = null;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable)
            {
              ter.target = null;
              AppUtils.showDebugToast("onBitmapFailed", Toast.LENGTH_SHORT);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable)
            {
            }
          };
          Picasso.with(this).load(ter.team.flag.URLs.getSmallest()).into(ter.target);
        }
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Adds a coin overlay when income is available, sets the flag on markers still on the map, and
   * keeps a drone marker for territories with a drone. At width 20 the coin is 8 px and the drone
   * 13 px.
   */
  private void applyTerritoryIcon(Bitmap bitmap, TerritoryEntity ter, int wdt, final String cacheId)
  {
    if(ter.incomesAvailable == 1)
    {
      int coinSize = (int)(wdt / 2.5f);
      Bitmap coins = AppUtils.scaleBitmap(coinBitmap, coinSize, coinSize);
      bitmap = AppUtils.overlayBitmap(bitmap, coins, false);
    }
    if(ter.marker != null && ter.marker.getTag() != null)
    {
      try
      {
        ter.marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
    if(ter.drone)
    {
      synchronized(ter)
      {
        int droneSize = (int)(wdt / 1.5f);
        Bitmap drone = AppUtils.scaleBitmap(droneBitmap, droneSize, droneSize);
        if(ter.droneMarker == null)
        {
          ter.droneMarker = googleMap.addMarker(new MarkerOptions().position(ter.pointOnSurface.toLatLng()).icon(BitmapDescriptorFactory.fromBitmap(drone)));
          ter.droneMarker.setAnchor(1f, 1.5f);
          // The drone marker carries no tag, so tapping it goes through onMarkerClick without
          // matching any case.
          ter.droneMarker.setTag(null);
          ter.droneMarker.setZIndex(2000);
        }
        else
        {
          try
          {
            ter.droneMarker.setIcon(BitmapDescriptorFactory.fromBitmap(drone));
          }
          catch(Exception ex)
          {
            ex.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Mines use black for the user's own team and red for the enemy; other items use their code's
   * drawable. Mines are scaled to half the marker scale in height and other items to two thirds; a
   * 120 px image at scale 20 gives factor 12 and 10 px for a mine, factor 9 and 13 px for other
   * items.
   */
  private synchronized void updateTeamItemMarker(final TeamItemEntity item, final boolean isMy)
  {
    final int wdt = getMarkerScale();
    item.flagSize = wdt;
    Bitmap bmp;
    if(item.itemCode.equals("mine"))
    {
      int flagImage = isMy ? R.drawable.black_mine : R.drawable.red_mine;
      bmp = BitmapFactory.decodeResource(getResources(), flagImage);
    }
    else
    {
      int flagImage = getDrawableId(item.itemCode);
      bmp = BitmapFactory.decodeResource(getResources(), flagImage);
    }
    float scaleFactor = item.itemCode.equals("mine") ? ((float)bmp.getHeight()) / wdt * 2.0f : ((float)bmp.getHeight()) / wdt * 1.5f;
    int w2 = (int)(bmp.getWidth() / scaleFactor);
    int h2 = (int)(bmp.getHeight() / scaleFactor);
    Bitmap modified = AppUtils.scaleBitmap(bmp, w2, h2);
    if(item.marker == null)
    {
      item.marker = googleMap.addMarker(new MarkerOptions().position(item.location.toLatLng()).icon(BitmapDescriptorFactory.fromBitmap(modified)));
      item.marker.setAnchor(0.5f, 0.5f);
      item.marker.setTag(item);
      item.marker.setZIndex(1500);
    }
    else
    {
      item.marker.setIcon(BitmapDescriptorFactory.fromBitmap(modified));
      item.marker.setPosition(item.location.toLatLng());
    }
  }

  /**
   * Teammates use the picture's marker URL and others its smarker URL, with a bundled icon when
   * none is set; a bundled icon goes straight into the target. The icon is scaled to the marker
   * scale in height, except for the current user, whose image is halved when it is at least twice
   * that height.
   */
  private void loadUserMarkerIcon(final UserEntity user)
  {
    user.target = new Target()
    {
      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
      {
        try
        {
          Bitmap modified;
          float scaleFactor = ((float)bitmap.getHeight()) / getMarkerScale();
          if(user.isMe() && !(scaleFactor < 2))
          {
            // For the current user with a 200 px image at scale 40 the factor is 5, so the icon is
            // halved to 100 px; at factor 1.5 it would be scaled to 40 px instead.
            modified = AppUtils.scaleBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
          }
          else
          {
            modified = AppUtils.scaleBitmap(bitmap, (int)(bitmap.getWidth() / scaleFactor), getMarkerScale());
          }
          if(user.marker != null)
          {
            user.marker.setIcon(BitmapDescriptorFactory.fromBitmap(modified));
            user.marker.setPosition(user.lastLocation.toLatLng());
          }
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
        user.target = null;
      }

      @Override
      public void onBitmapFailed(Drawable errorDrawable)
      {
        user.target = null;
      }

      @Override
      public void onPrepareLoad(Drawable placeHolderDrawable)
      {
      }
    };
    try
    {
      if(user.belongsToMyTeam())
      {
        if(AppUtils.isEmpty(user.picture) || AppUtils.isEmpty(user.picture.URLs.marker))
        {
          Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.curent_team_user_icon);
          user.target.onBitmapLoaded(bmp, Picasso.LoadedFrom.DISK);
        }
        else
        {
          Picasso.with(this).load(user.picture.URLs.marker).into(user.target);
        }
      }
      else
      {
        if(AppUtils.isEmpty(user.picture) || AppUtils.isEmpty(user.picture.URLs.smarker))
        {
          Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.other_team_user_icon);
          user.target.onBitmapLoaded(bmp, Picasso.LoadedFrom.DISK);
        }
        else
        {
          Picasso.with(this).load(user.picture.URLs.smarker).into(user.target);
        }
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * The smoke view is as wide as the marker scale and twice as tall, standing with its bottom on
   * the point; onCameraMove keeps it there as the camera moves. mutate gives this animation its
   * own state, separate from other drawables from the same resource.
   */
  private ImageView createSmokeView(PointObject pt)
  {
    Point point = googleMap.getProjection().toScreenLocation(pt.toLatLng());
    int wdt = getMarkerScale();
    int height = wdt * 2;
    final ImageView view = new ImageView(this);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wdt, height);
    params.leftMargin = point.x - wdt / 2;
    params.topMargin = point.y - height;
    params.rightMargin = -wdt;
    params.bottomMargin = -height;
    mapLayout.addView(view, params);
    AnimationDrawable animation = (AnimationDrawable)getResources().getDrawable(R.drawable.smoke8_animation);
    view.setBackground(animation);
    animation.setOneShot(false);
    animation.mutate();
    animation.start();
    return view;
  }

  /**
   * The first segment is the outer ring and every later one a hole. A team's "#rrggbb" color
   * becomes "#7frrggbb", half transparent, which the blink in onPolygonClick relies on; "#3366ff"
   * becomes "#7f3366ff". A color that fails to parse makes the fill transparent, and any other
   * failure returns null.
   */
  private Polygon createPolygon(TerritoryEntity ter, boolean isSmoke)
  {
    try
    {
      String[] ars = ter.encodedPolygon.split("‡"); // using dagger as a delimiter char
      List<LatLng> decodedPath = PolylineDecoder.decode(ars[0]);
      PolygonOptions polygonOptions = new PolygonOptions().addAll(decodedPath);
      for(int ii = 1; ii < ars.length; ii++)
      {
        List<LatLng> holePath = PolylineDecoder.decode(ars[ii]);
        polygonOptions.addHole(holePath);
      }
      int color;
      try
      {
        if(isSmoke)
        {
          color = Color.parseColor("#66a2a2a2");
        }
        else
        {
          if(ter.team != null)
          {
            color = Color.parseColor("#" + "7f" + ter.team.color.substring(1));
          }
          else
          {
            if(ter.userId != null)
            {
              color = AppUtils.colorFromName(true, ter.userId);
            }
            else
            {
              color = AppUtils.colorFromName(true, ter.encodedPolygon);
            }
          }
        }
      }
      catch(Exception ex)
      {
        color = Color.TRANSPARENT;
      }
      float zoom = googleMap.getCameraPosition().zoom;
      Polygon polygon;
      // Dome territories get a blue stroke, walled ones a brown stroke and others none, thinner
      // below zoom 15.
      if(ter.team != null && ter.team.hasDome() && !isSmoke)
      {
        polygon = googleMap.addPolygon(polygonOptions.fillColor(color).clickable(true).strokeColor(Color.parseColor("#259cd7")).strokeWidth(zoom < 15 ? 2 : 5).zIndex(10));
      }
      else if(ter.wall)
      {
        polygon = googleMap.addPolygon(polygonOptions.fillColor(color).clickable(true).strokeColor(Color.parseColor("#ad6f3a")).strokeWidth(zoom < 15 ? 1 : 3).zIndex(10));
      }
      else
      {
        polygon = googleMap.addPolygon(polygonOptions.fillColor(color).clickable(true).strokeColor(Color.TRANSPARENT).strokeWidth(1).zIndex(10));
      }
      // Smoke polygons get no tag, which onPolygonClick uses to ignore them.
      polygon.setTag(isSmoke ? null : ter);
      return polygon;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * The user's team is drawn dark blue at width 8 and enemies red at width 5, at z-index 1000,
   * below the markers. A line that fails to decode returns null.
   */
  private Polyline createPolyline(String encodedLine, boolean isMyTeam)
  {
    try
    {
      List<LatLng> decodedPath = PolylineDecoder.decode(encodedLine);
      PolylineOptions polylineOptions = new PolylineOptions().addAll(decodedPath);
      int colorRes = isMyTeam ? R.color.dark_blue : R.color.red;
      return googleMap.addPolyline(polylineOptions.color(getResources().getColor(colorRes)).width(isMyTeam ? 8 : 5).zIndex(1000));
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Only a user gesture locks the camera; moves made by the code leave following as it is. While
   * the bomb popup is open and no strike is running, BombStrikeController shows loading for the
   * new target.
   */
  @Override
  public void onCameraMoveStarted(int reason)
  {
    if(reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
    {
      setCameraLocked(true);
    }
    cameraZoom = googleMap.getCameraPosition().zoom;
    cameraMoving = true;
    if(BombStrikeController.attach(this).getStrikeState() != 1)
    {
      if(BombStrikeController.attach(this).isBombPopupShown())
      {
        BombStrikeController.attach(this).startLoading();
      }
    }
  }

  /**
   * Locking stops the camera following the user and shows the location button that unlocks it.
   */
  public void setCameraLocked(boolean locked)
  {
    cameraFollowingUser = !locked;
    myLocationButton.setVisibility(locked ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void onCameraMoveCanceled()
  {
    cameraMoving = false;
  }

  /**
   * Runs every camera frame. Each smoke view gets new layout params at its territory's screen
   * point. While the bomb popup is open and no strike is running, the placement marker and its
   * area stay at the screen center.
   */
  @Override public void onCameraMove()
  {
    int wdt = getMarkerScale();
    int height = wdt * 2;
    Projection projection = googleMap.getProjection();
    for(int ii = 0; ii < smokedTerritories.size(); ii++)
    {
      TerritoryEntity ter = smokedTerritories.valueAt(ii);
      Point point = projection.toScreenLocation(ter.getLatLng());
      ImageView view = ter.smokeImageView;
      view.setLayoutParams(new RelativeLayout.LayoutParams(wdt, height));
      ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
      margins.setMargins(point.x - wdt / 2, point.y - height, -wdt, -height);
      view.setLayoutParams(margins);
    }
    if(BombStrikeController.attach(this).getStrikeState() != 1)
    {
      if(BombStrikeController.attach(this).isBombPopupShown() && placementMarker != null)
      {
        LatLng ll = getCenterTerritory().getLatLng();
        placementMarker.setPosition(ll);
        placementOverlay.setPosition(ll);
      }
    }
  }

  /**
   * Marks the camera at rest and aligns the smoke views. When the marker scale changed, flags,
   * polygon strokes, user icons and item icons are resized. During a strike nothing is loaded.
   * While the bomb popup is open, the item is re-armed at the new center and cameraMoving is set
   * again, so the refresh below only reschedules.
   */
  @Override
  public void onCameraIdle()
  {
    cameraMoving = false;
    onCameraMove();
    if(sizeLevel != getMarkerScale())
    {
      sizeLevel = getMarkerScale();
      final float lineWidth = googleMap.getCameraPosition().zoom < 15 ? 2 : 5;
      for(int ii = 0; ii < territoriesById.size(); ii++)
      {
        TerritoryEntity ter = territoriesById.valueAt(ii);
        if(ter.flagSize != sizeLevel)
        {
          updateTerritoryFlag(ter, sizeLevel);
        }
        if(ter.polygon.getStrokeWidth() != lineWidth)
        {
          ter.polygon.setStrokeWidth(lineWidth);
        }
      }
      for(UserEntity user : usersById.values())
      {
        loadUserMarkerIcon(user);
      }
      for(int ii = 0; ii < myTeamItems.size(); ii++)
      {
        TeamItemEntity item = myTeamItems.valueAt(ii);
        if(item.flagSize != sizeLevel)
        {
          updateTeamItemMarker(item, true);
        }
      }
      for(int ii = 0; ii < enemyTeamItems.size(); ii++)
      {
        TeamItemEntity item = enemyTeamItems.valueAt(ii);
        if(item.flagSize != sizeLevel)
        {
          updateTeamItemMarker(item, false);
        }
      }
    }
    if(BombStrikeController.attach(this).getStrikeState() == 1)
    {
      return;
    }
    if(BombStrikeController.attach(this).isBombPopupShown())
    {
      cameraMoving = true;
      if(placementMarker != null)
      {
        BombStrikeController.attach(this).armItem((String)placementOverlay.getTag(), getCenterTerritory().getLocation(), null);
      }
    }
    refreshMapData(null);
  }

  // marker size in pixels for the current zoom, rounded down to tens, at least 1
  int getMarkerScale()
  {
    // Zoom 16 gives 2³ × 5 = 40; zoom 17.5 gives about 52.3, cut to 52 and rounded down to 50;
    // zoom 12 gives 16, then 10; zoom 8 gives 5, which rounds to 0 and returns 1.
    float zoom = googleMap.getCameraPosition().zoom;
    float scaledZoom = zoom / 8.0f;
    int size = (int)(scaledZoom * scaledZoom * scaledZoom * 5.0f);
    size = size - (size % 10);
    if(App.isDebugBuild())
    {
      setTextById(R.id.zoom, "zoom: " + new DecimalFormat("##.#").format(zoom));
    }
    return size > 0 ? size : 1;
  }

  /**
   * Looks up the territory at the pressed point. The owner gets defense items, and everything
   * else, including a point without a territory, gets attack items; other errors only stop the
   * connection indicator.
   */
  @Override
  public void onMapLongClick(LatLng latLng)
  {
    if(BombStrikeController.attach(this).getStrikeState() != 1)
    {
      AppUtils.createPlayer(self, R.raw.attack_defend);
      startConnection();
      clearPlacement();
      onMapClick(latLng);
      final TerritoryEntity ter = new TerritoryEntity();
      ter.pointOnSurface = new PointObject(latLng);
      new GisPointRequest((ServerSuccessListener<TerritoryEntity>) (s, r, c) -> openItemsForPoint(ter, s, r, c), e -> onGisPointError(ter, e)).setPoint(ter.pointOnSurface).execute(self);
    }
  }

  private void openItemsForPoint(TerritoryEntity ter, String response, TerritoryEntity r, int requestId)
  {
    ItemsActivity.requestItems(self, ter, r != null && r.isOwner == 1 ? "defense" : "attack");
  }

  private void onGisPointError(TerritoryEntity ter, ServerRequestError e)
  {
    if(e.reasonIs("noTerritoryAtThisLocation"))
    {
      ItemsActivity.requestItems(self, ter, "attack");
    }
    else
    {
      stopConnection();
    }
  }

  /**
   * Shows the control panel with only the defense button, hiding the attack, drop and radar
   * buttons and the panel background.
   */
  private void showDefenseTutorial()
  {
    confirmPanel.setVisibility(View.GONE);
    controlPanel.setVisibility(View.VISIBLE);
    showView(R.id.panel_screen_control_base);
    showView(R.id.tutor_defense);
    showView(R.id.panel_base);
    setInvisible(R.id.panel_base_background);
    setInvisible(R.id.button_attack);
    setInvisible(R.id.button_drop);
    setInvisible(R.id.button_radar);
  }

  /**
   * Restores the hidden buttons and stores 1, so the tutorial isn't shown again.
   */
  private void hideDefenseTutorial()
  {
    setInvisible(R.id.panel_screen_control_base);
    setInvisible(R.id.tutor_defense);
    showView(R.id.panel_base_background);
    showView(R.id.button_attack);
    showView(R.id.button_drop);
    showView(R.id.button_radar);
    AppPreferences.setShowDefenseTutor(1);
  }

  /**
   * Counts each placement; showConfirmPanel shows the drop tutorial while the counter is at most
   * 5.
   */
  private void animateToConfirm()
  {
    AppPreferences.incrementDropCounter();
    controlPanel.animate().alpha(0f).setDuration(400L).setInterpolator(new AccelerateInterpolator()).withEndAction(() -> showConfirmPanel()).start();
  }

  private void showConfirmPanel()
  {
    controlPanel.setVisibility(View.GONE);
    confirmPanel.setVisibility(View.VISIBLE);
    if(AppPreferences.getDropCounter() <= 5)
    {
      showView(R.id.tutor_drop);
      setInvisible(R.id.panel_base);
      showView(R.id.panel_screen_confirm_base);
      findViewById(R.id.close_tutor_drop).setOnClickListener(v -> onCloseTutorDropClick(v));
    }
    else
    {
      setInvisible(R.id.tutor_drop);
      showView(R.id.panel_base);
      setInvisible(R.id.panel_screen_confirm_base);
    }
    confirmPanel.animate().alpha(1f).setDuration(400L).setInterpolator(new DecelerateInterpolator()).start();
  }

  private void onCloseTutorDropClick(View v)
  {
    setInvisible(R.id.tutor_drop);
    showView(R.id.panel_base);
    setInvisible(R.id.panel_screen_confirm_base);
  }

  private void hideControlPanel()
  {
    confirmPanel.animate().alpha(0f).setDuration(400L).setInterpolator(new AccelerateInterpolator()).withEndAction(() -> showControlPanel()).start();
  }

  private void showControlPanel()
  {
    confirmPanel.setVisibility(View.GONE);
    controlPanel.setVisibility(View.VISIBLE);
    showView(R.id.panel_base);
    controlPanel.animate().alpha(1f).setDuration(400L).setInterpolator(new DecelerateInterpolator()).withEndAction(() -> updateStartStopButton()).start();
  }

  /**
   * Does nothing while the defense tutorial is visible. Without a location request the button is
   * hidden; otherwise it shows pause while started, or go with the optional go tutorial while
   * stopped, and zeroes the speed display.
   */
  void updateStartStopButton()
  {
    if(isViewVisible(R.id.tutor_defense))
    {
      return;
    }
    startStopButton.setOnClickListener(v -> onStartStopClick(v));
    if(locationRequest != null)
    {
      startStopButton.setVisibility(View.VISIBLE);
      if(takeLocationStarted)
      {
        setInvisible(R.id.tutor_go);
        showView(R.id.panel_base);
        setInvisible(R.id.panel_screen_control_base);
        startStopButton.setImageResource(R.drawable.pause);
      }
      else
      {
        if(AppPreferences.shouldShowGoTutor() && !tutorGoClosed)
        {
          showView(R.id.tutor_go);
          setInvisible(R.id.panel_base);
          showView(R.id.panel_screen_control_base);
          findViewById(R.id.close_tutor_go).setOnClickListener(v -> onCloseTutorGoClick(v));
        }
        else
        {
          setInvisible(R.id.tutor_go);
          showView(R.id.panel_base);
          setInvisible(R.id.panel_screen_control_base);
        }
        startStopButton.setImageResource(R.drawable.go);
        updateSpeed(0, false, 0);
      }
    }
    else
    {
      startStopButton.setVisibility(View.INVISIBLE);
      setInvisible(R.id.tutor_go);
      showView(R.id.panel_base);
      setInvisible(R.id.panel_screen_control_base);
    }
  }

  /**
   * Toggles only while the client is connected. Starting as a user without a team whose joinTeam
   * is "0" sends the last fix at once, so the server can answer before the next fix.
   */
  private void onStartStopClick(View v)
  {
    if(googleApiClient.isConnected())
    {
      takeLocationStarted = !takeLocationStarted;
// change show tutorial to false
      AppPreferences.setShowGoTutor(false);
      updateStartStopButton();
      if(takeLocationStarted && AppUtils.isEmpty(currentUser.teamId) && "0".equals(currentUser.joinTeam) && lastFuseLocation != null)
      {
        requestLocationUpdate(lastFuseLocation);
      }
      updateLocationRequest();
    }
  }

  private void onCloseTutorGoClick(View v)
  {
    setInvisible(R.id.tutor_go);
    showView(R.id.panel_base);
    setInvisible(R.id.panel_screen_control_base);
    tutorGoClosed = true;
  }

  /**
   * Clears any placement, resets the bomb UI unless a strike is running, stops the blink and
   * closes both info panels.
   */
  @Override
  public void onMapClick(LatLng latLng)
  {
    clearPlacement();
    if(BombStrikeController.attach(this).getStrikeState() != 1)
    {
      BombStrikeController.attach(this).resetUi();
    }
    stopPolygonBlink();
    setInvisible(R.id.cur_territory_info_inner_layout);
    setInvisible(R.id.user_info_layout);
  }

  /**
   * The area overlay follows the marker only for a new placement, tagged with an Intent, or a
   * dropped team item.
   */
  @Override
  public void onMarkerDragStart(Marker marker)
  {
    if(marker.getTag() != null && (marker.getTag() instanceof Intent || marker.getTag() instanceof TeamItemEntity))
    {
      placementOverlay.setPosition(marker.getPosition());
    }
  }

  @Override
  public void onMarkerDrag(Marker marker)
  {
    if(marker.getTag() != null && (marker.getTag() instanceof Intent || marker.getTag() instanceof TeamItemEntity))
    {
      placementOverlay.setPosition(marker.getPosition());
    }
  }

  @Override
  public void onMarkerDragEnd(Marker marker)
  {
    if(marker.getTag() != null && (marker.getTag() instanceof Intent || marker.getTag() instanceof TeamItemEntity))
    {
      placementOverlay.setPosition(marker.getPosition());
    }
  }

  /**
   * The layer on top of the map blocks every touch while the first-territory popup is shown;
   * otherwise it closes the location popup and lets the touch through.
   */
  @Override public boolean onTouch(View v, MotionEvent event)
  {
    if(isViewVisible(R.id.first_territory_popup))
    {
      return true;
    }
    setInvisible(R.id.gps_off_popup);
    return false;
  }

  /**
   * Without a rationale to show, the system dialog opens; otherwise the popup explains the need
   * and its button opens the app's settings page.
   */
  public void requestLocationPermission(AppCompatActivity activity, int requestCode, String permission)
  {
    if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
    {
      ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
    }
    else
    {
      showView(R.id.gps_off_popup);
      setTextById(R.id.gps_popup_title, getString(R.string.permission_required));
      setTextById(R.id.gps_popup_text, getString(R.string.permission_required_text));
      setTextById(R.id.button_location_settings, getString(R.string.okay));
      findViewById(R.id.button_location_settings).setOnClickListener(v -> onPermissionSettingsClick(v));
    }
  }

  private void onPermissionSettingsClick(View v)
  {
    setInvisible(R.id.gps_off_popup);
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    startActivity(intent);
  }

  /**
   * Finds the permission in the result arrays and returns its result at the same index; a
   * permission not in the arrays counts as denied.
   */
  public boolean isPermissionGranted(String[] grantPermissions, int[] grantResults, String permission)
  {
    for(int i = 0; i < grantPermissions.length; i++)
    {
      if(permission.equals(grantPermissions[i]))
      {
        return grantResults[i] == PackageManager.PERMISSION_GRANTED;
      }
    }
    return false;
  }

  /**
   * Opens the game request dialog to the user's friends and reports the result to Answers. A
   * request sent to at least one friend is also posted to the server with its recipients and the
   * access token.
   */
  private void askFriendsForCoins()
  {
    App.facebookAccessToken = com.facebook.AccessToken.getCurrentAccessToken();
    // When App.facebookAccessToken is null, the login popup opens under request code 3, and
    // onActivityResult calls back here after a successful login.
    if(App.facebookAccessToken == null)
    {
      startActivityForResult(new Intent(self, PopupFbLoginActivity.class), 3);
      return;
    }
    this.facebookCallbackManager = CallbackManager.Factory.create();
    com.facebook.share.widget.GameRequestDialog shareDialog = new com.facebook.share.widget.GameRequestDialog(this);
    shareDialog.registerCallback(facebookCallbackManager, new com.facebook.FacebookCallback<com.facebook.share.widget.GameRequestDialog.Result>()
    {
      @Override
      public void onSuccess(com.facebook.share.widget.GameRequestDialog.Result result)
      {
        final int count = result.getRequestRecipients().size();
        if(count > 0)
        {
          startConnection();
          new FbPostDataRequest(new ServerSuccessListener<JsonEntity>()
          {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onSuccessResponse(String response, JsonEntity r, int requestId)
            {
              stopConnection();
              Answers.getInstance().logCustom(new CustomEvent("Ask FB Gifts").putCustomAttribute("status", "sent to " + count));
            }
          }, null).setType("ask_coins_gift").setRequestId(result.getRequestId()).setRecipients(result.getRequestRecipients()).setFbToken(App.facebookAccessToken.getToken()).setFbUserId(App.facebookAccessToken.getUserId()).execute(self);
        }
        else
        {
          AppUtils.showToastMessage("No friends chosen");
          Answers.getInstance().logCustom(new CustomEvent("Ask FB Gifts").putCustomAttribute("status", "No friends chosen"));
        }
      }

      @Override
      public void onCancel()
      {
        AppUtils.showToastMessage("Canceled");
        Answers.getInstance().logCustom(new CustomEvent("Ask FB Gifts").putCustomAttribute("status", "Canceled"));
      }

      @Override
      public void onError(FacebookException error)
      {
        AppUtils.showToastMessage("An error occurred");
        Answers.getInstance().logCustom(new CustomEvent("Ask FB Gifts").putCustomAttribute("FacebookException", error.getMessage()));
      }
    });
    shareDialog.show(new com.facebook.share.model.GameRequestContent.Builder().setTitle(getString(R.string.ask_friends_for_coins)).setMessage(getString(R.string.ask_friends_for_coins_msg)).build());
  }

  private void setUnreadMessageCount(int count)
  {
    setTextById(R.id.unread_messages, "" + count);
  }

  /**
   * Can be called from any thread; the count is written on the UI thread.
   */
  public void postUnreadCount(final int count)
  {
    runOnUiThread(() -> setUnreadMessageCount(count));
  }

  /**
   * Passes the new state on only while the radar helper is active.
   */
  public void onRadarStateChanged(boolean enabled)
  {
    if(MapRadarHelper.isActive())
    {
      MapRadarHelper.getInstance().updateLocationText(enabled);
    }
  }

  /**
   * Paging requests load more territories only while the radar helper is active.
   */
  @Override
  public void onLoadMore()
  {
    if(MapRadarHelper.isActive())
    {
      MapRadarHelper.getInstance().loadMoreTerritories();
    }
  }
}
