/*
 * Drives the radar popup over the map: it wires the popup's controls, spins a pulse image, draws
 * compass captions and territory dots into bitmaps, and fetches nearby territories page by page
 * for a list. init must run first, because it binds the views, strings, paint and activity that
 * every other method uses, and it starts the first fetch through updateLocationText. Heading
 * arrives through onOrientationChanged or setRadarAzimuth, is kept in azimuth and is redrawn only
 * while radarVisible is set. Each successful fetch replaces or extends the shared territories
 * list, which both the list adapter and drawTerritoryDots read.
 */
package io.takers.android.ui.activities;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.VisibleRegion;

import io.takers.android.R;
import io.takers.android.adapters.LoadMoreAdapter;
import io.takers.android.adapters.SimpleCallback;
import io.takers.android.connectivity.GisRadarRequest;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.customviews.SquareRatingView;
import io.takers.android.globals.App;
import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.TerritoriesArray;
import io.takers.android.parseJsonEntities.requestReplyEntities.TerritoryEntity;
import io.takers.android.radar.OrientationData;
import io.takers.android.radar.RadarSource;

import java.util.ArrayList;
import java.util.Collections;

public class MapRadarHelper
{
    /**
     * Single shared helper, created lazily by getInstance and held in a static field, so values
     * such as scanMode, minArea and azimuth carry over between openings of the popup.
     */
    private static MapRadarHelper instance;
    public static MapRadarHelper getInstance()
    {
        if (instance == null)
            instance = new MapRadarHelper();
        return instance;
    }

    /**
     * Whether the device's sensors can feed the radar; only updateScanFlags changes it.
     */
    public static boolean scanEnabled = true;

    /**
     * True only once an instance exists and init has run without a later hide.
     */
    public static boolean isActive() { return instance != null  &&  instance.radarVisible; }

    public MapActivity activity;
    private boolean radarVisible;

    /**
     * Scanning needs the accelerometer plus either the rotation-vector sensor or the magnetometer.
     * Flags with only NO_ROTATION_VECTOR set leave it enabled. NO_ROTATION_VECTOR together with
     * NO_MAGNETOMETER, or NO_ACCELEROMETER on its own, disables it.
     */
    public static boolean updateScanFlags(int flags)
    {
        scanEnabled = (flags & RadarSource.NO_ACCELEROMETER) == 0 &&
                ((flags & RadarSource.NO_ROTATION_VECTOR) == 0 || (flags & RadarSource.NO_MAGNETOMETER) == 0);
        return scanEnabled;
    }

    /**
     * Nine compass names from north clockwise in 45-degree steps, with north at both ends so
     * getDirectionName can index from 0 to 8.
     */
    String[] directionNames;

    public OrientationData orientation;
    /**
     * Current heading in degrees, in (0, 360] once set; zero until the first update.
     */
    public float azimuth = 0;

    public ImageView radarView;
    public ImageView radarCaptions;
    public ImageView radarPulse;
    private ValueAnimator pulseAnimator;

    /**
     * Territories fetched so far, filled by TerritoryAdapter, which replaces or extends it; null
     * until the first successful fetch.
     */
    public ArrayList<TerritoryEntity> territories = null;
    public TerritoryAdapter territoryAdapter;

    /**
     * Caption layer sized to radarCaptions and made in refreshRadarBitmap; drawCompass does
     * nothing while it is null.
     */
    public Bitmap radarBitmap = null;
    public Canvas radarCanvas;
    public TextPaint captionPaint;
    /**
     * Horizontal center of the caption bitmap, also used as the vertical center, so the captions
     * view is treated as square.
     */
    public float centerX;
    public float radius;

    Resources resources;

    /**
     * Sent with every territory request; selectEnemyMode and selectSquadMode switch it between
     * enemy and squad.
     */
    public String scanMode = "enemy";
    /**
     * Minimum territory area in acres for requests, at five acres per star on the rating bar.
     */
    public int minArea = 0;

    Location location;

    public MapRadarHelper() {}

    /**
     * Binds views and listeners to the given activity and marks the radar visible. Calling it
     * again rebinds everything and restarts the pulse.
     */
    public void init(final MapActivity activity)
    {
        this.activity = activity;

        radarView     = activity.findViewById(R.id.radarView);
        radarCaptions = activity.findViewById(R.id.radarCaptions);
        radarPulse    = activity.findViewById(R.id.radarPulse);

        directionNames = new String[] {activity.getString(R.string.north), activity.getString(R.string.north_east), activity.getString(R.string.east), activity.getString(R.string.south_east),
                activity.getString(R.string.south), activity.getString(R.string.south_west), activity.getString(R.string.west), activity.getString(R.string.north_west),
                activity.getString(R.string.north)};

        resources = activity.getResources();

        activity.setupList(true);
        activity.showView(R.id.radar_popup);

        // Shows the activity's last fused location and starts the first territory fetch with a
        // progress indicator, so activity.lastFuseLocation must already be set.
        updateLocationText(false);

        // radar pulse animation; one left running by an earlier open is stopped first
        if (pulseAnimator != null)
            pulseAnimator.cancel();
        pulseAnimator = ValueAnimator.ofInt(0, 360);
        // One full turn every 5000 ms at constant speed, repeated until hide.
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.setDuration(5000);
        pulseAnimator.addUpdateListener(animation -> onRotationUpdate(animation));
        pulseAnimator.start();

        activity.findViewById(R.id.button_close_radar).setOnClickListener(view -> onCloseClicked(activity, view));

        final SquareRatingView ratingBar = activity.findViewById(R.id.simpleRatingBar);

        activity.setTextById(R.id.min_area, "0 " + activity.getString(R.string.acres));

        // The final rating sets minArea and refetches. The draw callback below only updates the
        // label while the bar redraws, using the same five acres per star.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> onRatingChanged(activity, bar, rating, fromUser));

        ratingBar.setOnDrawCallback(new SimpleCallback() {
            @Override
            public void runWithInt(int number) {
                activity.setTextById(R.id.min_area, number * 5 + " " + activity.getString(R.string.acres));
            }
        });

        captionPaint = new TextPaint();
        captionPaint.setAntiAlias(true);
        // Twenty times the density, halved, is ten density-independent pixels: density 2 gives 20
        // px.
        captionPaint.setTextSize(20 * resources.getDisplayMetrics().density / 2);
        captionPaint.setColor(resources.getColor(R.color.white));
        captionPaint.setTypeface(Typeface.createFromAsset(resources.getAssets(), "fonts/con_lig.ttf"));
        captionPaint.setAlpha(255);

        // Deferred with post because the caption bitmap takes the view's width and height, which
        // stay zero until the view is laid out.
        radarCaptions.post(() -> refreshRadarBitmap());

        // radar screen bottom taskbar buttons
        final TextView enemyMode = activity.findViewById(R.id.mode_enemy);
        final TextView squadMode = activity.findViewById(R.id.mode_squad);

        enemyMode.setOnClickListener(view -> selectEnemyMode(enemyMode, activity, squadMode, view));
        squadMode.setOnClickListener(view -> selectSquadMode(enemyMode, activity, squadMode, view));
        activity.findViewById(R.id.button_up).setOnClickListener(view -> onScrollUpClicked(activity, view));
        activity.findViewById(R.id.button_down).setOnClickListener(view -> onScrollDownClicked(activity, view));
        activity.setOnClick(R.id.location_circle, view -> onLocationCircleClicked(view));

        // From here on, heading updates redraw the radar instead of only storing the azimuth.
        radarVisible = true;
    }

    private void onRotationUpdate(final ValueAnimator animation)
    {
        // Turns the pulse image to the animator's current angle, 0 to 360.
        radarPulse.setRotation(((Integer) animation.getAnimatedValue()).intValue());
    }

    private void onCloseClicked(final MapActivity activity, final View view)
    {
        hide(activity);
    }

    private void onRatingChanged(final MapActivity activity, final RatingBar bar, final float rating, final boolean fromUser)
    {
        // Converts stars to acres and truncates: 2.5 stars gives 12 acres.
        minArea = (int)(bar.getRating() * 5);
        activity.setTextById(R.id.min_area, "" + minArea + " " + activity.getString(R.string.acres));
        loadTerritories(false);
    }

    /**
     * Rebuilds the caption bitmap at the view's current size, then applies the stored heading so
     * the dial and captions match it right away.
     */
    private void refreshRadarBitmap()
    {
        radarBitmap = Bitmap.createBitmap(radarCaptions.getWidth(), radarCaptions.getHeight(), Bitmap.Config.ARGB_8888);
        radarCanvas = new Canvas(radarBitmap);
        centerX = radarBitmap.getWidth() / 2;
        // Captions sit on a circle at 90% of the half width, after integer halving: a 201-pixel
        // view gives center 100 and radius 90.
        radius = radarBitmap.getWidth() / 2 * 0.9F;
        radarView.setRotation(360 - azimuth);
        drawCompass(azimuth);
    }

    private void selectEnemyMode(TextView enemyMode, MapActivity activity, TextView squadMode, View view)
    {
        // Does nothing if enemy mode is already selected. Otherwise it highlights the enemy tab,
        // dims the squad tab and refetches from the first page.
        if (!scanMode.equals("enemy"))
        {
            scanMode = "enemy";
            enemyMode.setBackgroundColor(activity.getColorRes(R.color.transparent));
            enemyMode.setTextColor(activity.getColorRes(R.color.radarWhite));
            squadMode.setBackgroundColor(activity.getColorRes(R.color.black));
            squadMode.setTextColor(activity.getColorRes(R.color.radarBlue));
            loadTerritories(false);
        }
    }

    private void selectSquadMode(TextView enemyMode, MapActivity activity, TextView squadMode, View view)
    {
        // Mirror of selectEnemyMode for squad mode.
        if (!scanMode.equals("squad"))
        {
            scanMode = "squad";
            enemyMode.setBackgroundColor(activity.getColorRes(R.color.black));
            enemyMode.setTextColor(activity.getColorRes(R.color.radarBlue));
            squadMode.setBackgroundColor(activity.getColorRes(R.color.transparent));
            squadMode.setTextColor(activity.getColorRes(R.color.radarWhite));
            loadTerritories(false);
        }
    }

    private static void onScrollUpClicked(final MapActivity activity, final View view)
    {
        // Jumps eight rows above the first visible row, clamped at the top: first visible row 5
        // gives 0.
        int newPos = activity.layoutManager.findFirstVisibleItemPosition() - 8;
        activity.layoutManager.scrollToPosition(newPos < 0 ? 0 : newPos);
    }

    private void onScrollDownClicked(final MapActivity activity, final View view)
    {
        // Jumps eight rows past the last visible row. Past the end, it scrolls to the last row and
        // fetches the next page instead. With 20 rows and row 15 last visible, 23 exceeds 19, so
        // it scrolls to 19 and loads more.
        int newPos = activity.layoutManager.findLastVisibleItemPosition() + 8;
        if (newPos <= territoryAdapter.getItemCount() - 1)
            activity.layoutManager.scrollToPosition(newPos);
        else
        {
            activity.layoutManager.scrollToPosition(territoryAdapter.getItemCount() - 1);
            AppUtils.showProgressDefault(activity);
            loadMoreTerritories();
        }
    }

    private void onLocationCircleClicked(final View view)
    {
        // set locationText to the currently selected location
        updateLocationText(false);

    } //onLocationCircleClicked

    public void hide(MapActivity activity)
    {
        // Hides the popup and stops the pulse. Clearing radarVisible makes later heading updates
        // only store the azimuth.
        activity.setInvisible(R.id.radar_popup);
        if (pulseAnimator != null)
            pulseAnimator.cancel();
        radarVisible = false;
    }


    // azimuth is the first angle in the orientation values (in radians)
    public void onOrientationChanged(OrientationData data)
    {
        // Stored before the check, so a null or NaN reading still replaces the last orientation.
        orientation = data;

        if (orientation == null || Double.isNaN(data.values[0]))
        {
            return;
        }

        // Converts radians to degrees and moves zero and negative values into (0, 360]: -1.5708
        // becomes -90, then 270.
        float az = (float)Math.toDegrees(orientation.values[0]);
        if (az <= 0)
            az += 360;

        // Changes under one degree are ignored, so small sensor jitter does not redraw the
        // captions.
        if (Math.abs(az - this.azimuth) < 1)
        {
            return;
        }

        this.azimuth = az;

        if (radarVisible)
        {
            // The dial turns opposite to the heading: at heading 90 it is rotated to 270.
            radarView.setRotation(360 - az);
            drawCompass(az);
        }
    }

    /**
     * Same path as onOrientationChanged, for a heading given directly in degrees.
     */
    public void setRadarAzimuth(float az)
    {
        if (az <= 0)
            az += 360;

        if (Math.abs(az - this.azimuth) < 1)
        {
            return;
        }

        this.azimuth = az;

        if (radarVisible)
        {
            radarView.setRotation(360 - az);
            drawCompass(az);
        }
    }


    public String getDirectionName(float az)
    {
        // Shifting by 22.5 makes each name cover 45 degrees centered on its direction; the +1
        // skips past the leading north. Heading 10 gives -12.5 / 45, floored to -1, so index 0,
        // north. Heading 22.5 gives index 1, north-east. Heading 350 gives 7, so index 8, north
        // again.
        int index = (int)Math.floor((((az - 22.5) % 360) / 45));
        return directionNames[index + 1];
    }


    public void drawCompass(float az)
    {
        if (radarBitmap == null)
            return;

        radarCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);  // clear the previous captions
        // Labels 0 to 330 every 30 degrees, each placed at its angle minus the heading so the
        // label matching the heading sits at the top. With heading 90, label 90 lands at angle 0,
        // straight above the center.
        for (int i = 0; i < 360; i += 30)
        {
            double radAngle = Math.toRadians(i - az);
            float x = centerX + (float)Math.sin(radAngle) * radius;
            float y = centerX - (float)Math.cos(radAngle) * radius;

            String label = "" + i;
            float width = captionPaint.measureText(label);

            // Centers the text horizontally on the point. Subtracting half the ascent, which is
            // negative, lowers the baseline so the glyphs are roughly centered on the point.
            radarCanvas.drawText(label, x - width / 2, y - captionPaint.ascent() / 2, captionPaint);
        }
        radarCaptions.setImageBitmap(radarBitmap);
        // Also refreshes the heading and compass-name labels, with the heading truncated to whole
        // degrees.
        activity.setTextById(R.id.azimuth_text, "" + (int)az + "°");
        activity.setTextById(R.id.direction_text, "" + getDirectionName(az));
    }

    public void updateLocationText(boolean navigateToTerritories)
    {
        // This location is also what later loadMoreTerritories requests send.
        location = activity.lastFuseLocation;
        activity.setTextById(R.id.location_circle_longitude, "" + AppUtils.formatDouble(location.getLongitude()));
        activity.setTextById(R.id.location_circle_latitude, "" + AppUtils.formatDouble(location.getLatitude()));

        loadTerritories(navigateToTerritories);
    }


    /**
     * Fetches the first 20 territories for the current location, mode and minimum area. With
     * navigateToTerritories false, it shows progress and builds a fresh adapter. With true, it
     * reuses the existing adapter, which must already exist, and ends the list's refresh state.
     */
    public void loadTerritories(final boolean navigateToTerritories)
    {
        // Sets the page back to the start before the request below reads it as the offset.
        activity.resetPage();

        if (!navigateToTerritories)
            AppUtils.showProgressDefault(activity);

        new GisRadarRequest(new ServerSuccessListener<TerritoriesArray>()
        {
            @Override
            public void onSuccessResponse(String url, TerritoriesArray entity, int requestId)
            {
                activity.stopConnection();

                // The page works as a count of items loaded so far and is used as the next offset.
                activity.advancePage(entity.territoryEntities.length);

                if (!navigateToTerritories)
                {
                    territoryAdapter = new TerritoryAdapter(entity.territoryEntities);

                    activity.listAdapter = new LoadMoreAdapter(activity, territoryAdapter, activity, false);

                    activity.recyclerView.setAdapter(activity.listAdapter);
                }
                else
                {
                    territoryAdapter.setTerritories(entity.territoryEntities);
                    activity.stopRefreshing();
                    territoryAdapter.notifyDataSetChanged();
                }


                // More stays loadable while fewer items have been loaded than the server's total:
                // 20 loaded of 45 keeps loading on.
                activity.listAdapter.finishLoading(activity.getPage() < entity.paging.totalCount);

                // An empty result shows the empty state with a retry that runs a fresh load with
                // progress.
                if (territoryAdapter.getItemCount() == 0)
                {
                    activity.showEmptyState(true, AppUtils.getString(R.string.no_territories), null, view -> {
                        onRetryClicked(view);
                    });
                }
                else
                    activity.showEmptyState(false, null, null, null);

                // Redraws captions and dots for the new data; drawTerritoryDots reads the list the
                // adapter just filled.
                drawCompass(MapRadarHelper.this.azimuth);

                drawTerritoryDots();

            } //onSuccessResponse

            private void onRetryClicked(final View view)
            {
                loadTerritories(false);
            }

        }, null)
            .setLocation(location)
            .setScanMode(scanMode)
            .setMinArea(minArea)
            .setLimit(20)
            .setOffset(activity.getPage())
            .execute(activity);

    } //loadTerritories


    /**
     * Draws one dot per territory onto a copy of the radar background, scaled so the farthest
     * territory lands on the rim, then updates the ring and range labels.
     */
    public void drawTerritoryDots()
    {
        if (territories == null)
            return;

        float maxDistance = 0;
        for (final TerritoryEntity entity : territories)
        {
            if (maxDistance < entity.distance)
                maxDistance = entity.distance;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.radar_screen);
        // Bitmaps decoded from resources are immutable by default, so a mutable ARGB copy is
        // needed to draw on.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        final float centerX = bitmap.getWidth() / 2;
        final float centerY = centerX;
        final float radius = bitmap.getWidth() / 2 * 0.9F;
        // Distance units per pixel: maxDistance 900 with a 200-pixel bitmap gives radius 90 and 10
        // units per pixel.
        final float radiusMultiplier = maxDistance / radius;

        final Canvas canvas = new Canvas(bitmap);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(resources.getColor(R.color.white));
        paint.setAlpha(128);

        canvas.drawBitmap(bitmap, 0, 0, paint);

        paint.setAlpha(255);

        for (final TerritoryEntity entity : territories)
        {
            // Azimuth 0 points up. A territory at distance 450 and azimuth 90 lands at x = 100 +
            // 45 = 145, y = 100, halfway to the right rim.
            final double azRad = Math.toRadians(entity.azimuth);
            final float x = centerX + (float)(entity.distance * Math.sin(azRad)) / radiusMultiplier;
            final float y = centerY - (float)(entity.distance * Math.cos(azRad)) / radiusMultiplier;

            canvas.drawCircle(x, y, 3, paint);
        }

        radarView.setImageBitmap(bitmap);

        // set rings and range texts
        final double unitDistance = Math.ceil(maxDistance / 7);
        // Each ring is a seventh of the farthest distance, rounded up, and the range is seven
        // rings: 900 gives 129 and 903.
        activity.setTextById(R.id.rings, "" + App.formatDistance(activity, unitDistance));
        activity.setTextById(R.id.range, "" + App.formatDistance(activity, unitDistance * 7));

    } //drawTerritoryDots


    /**
     * Fetches the next 20 items from the current offset with the same filters, appends them and
     * redraws the dots. Unlike loadTerritories, it neither resets the page nor replaces the
     * adapter.
     */
    public void loadMoreTerritories()
    {
        new GisRadarRequest(new ServerSuccessListener<TerritoriesArray>()
        {
            @Override
            public void onSuccessResponse(String url, TerritoriesArray entity, int requestId)
            {
                AppUtils.dismissProgress();
                // Advances the offset by the number of items received.
                activity.setPage(activity.getPage() + entity.territoryEntities.length);
                territoryAdapter.appendTerritories(entity.territoryEntities);

                activity.listAdapter.finishLoading(activity.getPage() < entity.paging.totalCount);

                drawTerritoryDots();
            }

        }, null)
            .setLocation(location)
            .setScanMode(scanMode)
            .setMinArea(minArea)
            .setLimit(20)
            .setOffset(activity.getPage())
            .execute(activity);
    }


    /**
     * Estimates the map's up direction as the mean bearing of the visible region's left and right
     * edges, each measured from the near corner to the far one. Left 10 and right 30 give 10 +
     * ((30 - 10 + 540) % 360 - 180) / 2 = 20.
     */
    public static float computeRegionBearing(final VisibleRegion region)
    {
        final Location farLeft  = AppUtils.toLocation(region.farLeft);
        final Location farRight = AppUtils.toLocation(region.farRight);
        final Location nearLeft = AppUtils.toLocation(region.nearLeft);
        final Location nearRight = AppUtils.toLocation(region.nearRight);

        final float leftBearing = nearLeft.bearingTo(farLeft);
        // Halfway along the shorter arc, so edges at 179 and -179 give 180 (south), not 0.
        return leftBearing + ((nearRight.bearingTo(farRight) - leftBearing + 540) % 360 - 180) / 2;
    }


    /**
     * List adapter that fills the outer territories field, so the list rows and the radar dots
     * read the same data.
     */
    class TerritoryAdapter extends RecyclerView.Adapter<TerritoryAdapter.TerritoryViewHolder>
    {
        TerritoryAdapter(final TerritoryEntity[] territories) {
            setTerritories(territories);
        }

        void setTerritories(final TerritoryEntity[] territories)
        {
            // Replaces the shared list with a new one holding the array's elements.
            MapRadarHelper.this.territories = new ArrayList<>();
            Collections.addAll(MapRadarHelper.this.territories, territories);
        }

        void appendTerritories(final TerritoryEntity[] territories)
        {
            // Appends to the existing shared list, which an earlier setTerritories must have
            // created.
            Collections.addAll(MapRadarHelper.this.territories, territories);
            notifyDataSetChanged();
        }

        @Override
        public TerritoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_radar_cell, parent, false);
            TerritoryViewHolder vh = new TerritoryViewHolder(v);
            // Holders are not recycled, so each row keeps its own view.
            vh.setIsRecyclable(false);
            return vh;
        }

        @Override
        public void onBindViewHolder(TerritoryViewHolder holder, int position)
        {
            final TerritoryEntity entity = territories.get(position);
            holder.teamNameView.setText(entity.getTeamName(activity));
            holder.azimuthView.setText(entity.azimuth + "°");
            holder.areaView.setText(AppUtils.formatFloat((float) entity.area) + "");
            holder.distanceView.setText(entity.distance + "");

            // Each bind sets a fresh listener for the entity at this position.
            holder.goButton.setOnClickListener(view -> onGoClicked(entity, view));

            // Update text:
            holder.distanceView.setText(DistanceFormatter.formatDistance(entity.distance));
        }

        private void onGoClicked(final TerritoryEntity entity, final View view)
        {
            // Locks the camera, moves it to the territory's surface point, reloads map data and
            // closes the radar.
            activity.setCameraLocked(true);
            activity.moveToLocation(entity.pointOnSurface.toLocation(), true);
            activity.refreshMapData(null);
            MapRadarHelper.this.hide(activity);
        }

        @Override
        public int getItemCount() {
            // Caps the row count at 9999.
            return Math.min(9999, territories.size());
        }

        class TerritoryViewHolder extends RecyclerView.ViewHolder
        {
            public TextView teamNameView;
            public TextView azimuthView;
            public TextView distanceView;
            public TextView areaView;

            public TextView goButton;

            TerritoryViewHolder(View item)
            {
                super(item);

                teamNameView = item.findViewById(R.id.team_name);
                azimuthView = item.findViewById(R.id.azimuth);
                distanceView = item.findViewById(R.id.distance);
                areaView = item.findViewById(R.id.area);
                goButton = item.findViewById(R.id.button_go);
            }

        } //TerritoryViewHolder

    } //TerritoryAdapter
}
