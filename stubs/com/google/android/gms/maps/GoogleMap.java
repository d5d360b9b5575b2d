// Stand-in for the Google Maps GoogleMap: draws no tiles, but keeps the markers, shapes, camera
// and settings the app sets, projects through Projection over its view's size, and turns touches
// on that view into the listener calls: a tap hits the top marker under it, else the top
// clickable polygon, else the map; a long press drags a draggable marker under it, else is a map
// long click; a drag pans the camera. Camera listeners are called on the main looper.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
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

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap
{
    public interface OnCameraIdleListener
    {
        void onCameraIdle();
    }

    public interface OnCameraMoveCanceledListener
    {
        void onCameraMoveCanceled();
    }

    public interface OnCameraMoveListener
    {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener
    {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener
    {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener
    {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener
    {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolygonClickListener
    {
        void onPolygonClick(Polygon polygon);
    }

    public interface CancelableCallback
    {
        void onFinish();

        void onCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    private final Map<Polygon, PolygonOptions> polygons = new LinkedHashMap<>();
    private final Map<Polyline, PolylineOptions> polylines = new LinkedHashMap<>();
    private final Map<GroundOverlay, GroundOverlayOptions> groundOverlays = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private View view;
    private Runnable animationEnd;
    private CancelableCallback animationCallback;
    private boolean scrolling;
    private Marker dragged;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnPolygonClickListener onPolygonClickListener;

    /**
     * Called by MapFragment with its view: the size to project over and the touches to serve.
     */
    void attach(View view)
    {
        this.view = view;
        // Only taps, long presses and drags reach the map here; the Maps SDK also zooms, tilts and
        // rotates on pinch and two-finger gestures and keeps panning after a fling, which this
        // stub does not do.
        final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                onTap(new Point((int)e.getX(), (int)e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                onLongTouch(new Point((int)e.getX(), (int)e.getY()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                onDrag(distanceX, distanceY);
                return true;
            }
        });
        // Every tap counts as one; the real map zooms on a double tap, which is not served.
        detector.setOnDoubleTapListener(null);
        view.setOnTouchListener((v, event) -> onTouch(detector, event));
    }

    private boolean onTouch(GestureDetector detector, MotionEvent event)
    {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        boolean ended = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if(dragged != null && (action == MotionEvent.ACTION_MOVE || ended))
        {
            Marker marker = dragged;
            marker.setPosition(getProjection().fromScreenLocation(new Point((int)event.getX(), (int)event.getY())));
            if(ended)
            {
                dragged = null;
            }
            if(onMarkerDragListener != null)
            {
                if(ended)
                {
                    onMarkerDragListener.onMarkerDragEnd(marker);
                }
                else
                {
                    onMarkerDragListener.onMarkerDrag(marker);
                }
            }
        }
        if(scrolling && ended)
        {
            scrolling = false;
            if(onCameraIdleListener != null)
            {
                onCameraIdleListener.onCameraIdle();
            }
        }
        return true;
    }

    private void onTap(Point point)
    {
        Marker marker = findMarker(point);
        if(marker != null)
        {
            if(onMarkerClickListener != null)
            {
                // The returned flag is ignored, and nothing else happens with or without a
                // listener; in the Maps SDK a false return or no listener moves the camera to the
                // marker and opens its info window.
                onMarkerClickListener.onMarkerClick(marker);
            }
            return;
        }
        LatLng latLng = getProjection().fromScreenLocation(point);
        Polygon polygon = findPolygon(latLng);
        if(polygon != null)
        {
            if(onPolygonClickListener != null)
            {
                onPolygonClickListener.onPolygonClick(polygon);
            }
        }
        else if(onMapClickListener != null)
        {
            onMapClickListener.onMapClick(latLng);
        }
    }

    private void onLongTouch(Point point)
    {
        Marker marker = findMarker(point);
        if(marker != null && markers.get(marker).isDraggable())
        {
            dragged = marker;
            if(onMarkerDragListener != null)
            {
                onMarkerDragListener.onMarkerDragStart(marker);
            }
        }
        else if(onMapLongClickListener != null)
        {
            onMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(point));
        }
    }

    private void onDrag(float distanceX, float distanceY)
    {
        if(dragged != null || !uiSettings.isScrollGesturesEnabled())
        {
            return;
        }
        if(!scrolling)
        {
            stopAnimation();
            scrolling = true;
            if(onCameraMoveStartedListener != null)
            {
                onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
            }
        }
        Point center = new Point(Math.round(getWidth() / 2f + distanceX), Math.round(getHeight() / 2f + distanceY));
        camera = CameraPosition.builder(camera).target(getProjection().fromScreenLocation(center)).build();
        if(onCameraMoveListener != null)
        {
            onCameraMoveListener.onCameraMove();
        }
    }

    /**
     * The top marker (highest z-index, then the latest added) whose icon covers the point.
     */
    private Marker findMarker(Point point)
    {
        Projection projection = getProjection();
        Marker found = null;
        float foundZ = 0;
        for(Map.Entry<Marker, MarkerOptions> entry : markers.entrySet())
        {
            MarkerOptions options = entry.getValue();
            Point size = getIconSize(options.getIcon());
            Point at = projection.toScreenLocation(options.getPosition());
            float left = at.x - options.getAnchorU() * size.x;
            float top = at.y - options.getAnchorV() * size.y;
            if(point.x >= left && point.x <= left + size.x && point.y >= top && point.y <= top + size.y
                && (found == null || options.getZIndex() >= foundZ))
            {
                found = entry.getKey();
                foundZ = options.getZIndex();
            }
        }
        return found;
    }

    private Point getIconSize(BitmapDescriptor icon)
    {
        if(icon == null)
        {
            // A null icon counts as zero size here, so such a marker is hit only at its exact
            // anchor pixel; in the Maps SDK a marker with no icon set shows a default pin that can
            // be tapped.
            return new Point();
        }
        if(icon.getBitmap() != null)
        {
            return new Point(icon.getBitmap().getWidth(), icon.getBitmap().getHeight());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), icon.getResourceId(), bounds);
        return new Point(Math.max(0, bounds.outWidth), Math.max(0, bounds.outHeight));
    }

    /**
     * The top clickable polygon (highest z-index, then the latest added) holding the point.
     */
    private Polygon findPolygon(LatLng point)
    {
        Polygon found = null;
        float foundZ = 0;
        for(Map.Entry<Polygon, PolygonOptions> entry : polygons.entrySet())
        {
            PolygonOptions options = entry.getValue();
            if(!options.isClickable() || !contains(options.getPoints(), point) || (found != null && options.getZIndex() < foundZ))
            {
                continue;
            }
            boolean inHole = false;
            for(List<LatLng> hole : options.getHoles())
            {
                inHole |= contains(hole, point);
            }
            if(!inHole)
            {
                found = entry.getKey();
                foundZ = options.getZIndex();
            }
        }
        return found;
    }

    // Even-odd ray casting on latitude and longitude.
    private static boolean contains(List<LatLng> ring, LatLng point)
    {
        boolean inside = false;
        for(int i = 0, j = ring.size() - 1; i < ring.size(); j = i++)
        {
            LatLng a = ring.get(i);
            LatLng b = ring.get(j);
            if((a.latitude > point.latitude) != (b.latitude > point.latitude)
                && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude)
            {
                inside = !inside;
            }
        }
        return inside;
    }

    private Resources getResources()
    {
        return view != null ? view.getResources() : Resources.getSystem();
    }

    // Before the view is laid out, the map is taken to fill the screen.
    private int getWidth()
    {
        return view != null && view.getWidth() > 0 ? view.getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int getHeight()
    {
        return view != null && view.getHeight() > 0 ? view.getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    public Projection getProjection()
    {
        return new Projection(camera, getWidth(), getHeight(), getResources().getDisplayMetrics().density);
    }

    public CameraPosition getCameraPosition()
    {
        return camera;
    }

    public void moveCamera(CameraUpdate update)
    {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update)
    {
        // With a zero duration the move is reported started and idle on the next main-looper
        // turns, while the Maps SDK animates this call over a default duration.
        animateCamera(update, 0, null);
    }

    /**
     * The camera takes its new position at once; the move is reported started on the main looper
     * and idle after the duration, unless stopAnimation comes first.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback)
    {
        // Any duration is taken here, zero and negative included, where the Maps SDK throws
        // IllegalArgumentException unless it is strictly positive.
        stopAnimation();
        camera = update.apply(camera);
        final Runnable end = new Runnable()
        {
            @Override
            public void run()
            {
                CancelableCallback finished = animationCallback;
                animationEnd = null;
                animationCallback = null;
                if(onCameraIdleListener != null)
                {
                    onCameraIdleListener.onCameraIdle();
                }
                if(finished != null)
                {
                    finished.onFinish();
                }
            }
        };
        animationEnd = end;
        animationCallback = callback;
        handler.post(() -> onAnimationStart(end));
        handler.postDelayed(end, durationMs);
    }

    private void onAnimationStart(Runnable end)
    {
        if(animationEnd != end)
        {
            return;
        }
        if(onCameraMoveStartedListener != null)
        {
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        if(onCameraMoveListener != null)
        {
            // Called once per update here, with the camera already at its target, while the Maps
            // SDK calls it repeatedly as the camera moves.
            onCameraMoveListener.onCameraMove();
        }
    }

    public void stopAnimation()
    {
        if(animationEnd == null)
        {
            return;
        }
        CancelableCallback canceled = animationCallback;
        handler.removeCallbacks(animationEnd);
        animationEnd = null;
        animationCallback = null;
        if(onCameraMoveCanceledListener != null)
        {
            onCameraMoveCanceledListener.onCameraMoveCanceled();
        }
        if(canceled != null)
        {
            canceled.onCancel();
        }
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    /**
     * Returns whether the style parsed, as the real map does.
     */
    public boolean setMapStyle(MapStyleOptions style)
    {
        try
        {
            // A null style throws NullPointerException here, whereas the Maps SDK takes null to
            // clear any custom styling; a style that parses is not drawn, as there are no tiles.
            new JSONArray(style.getJson());
            return true;
        }
        catch(JSONException ex)
        {
            return false;
        }
    }

    /**
     * The flag is dropped: no location layer is shown and no permission is checked, while the Maps
     * SDK shows the device's location and throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled)
    {
    }

    /**
     * The flag is dropped; the Maps SDK turns its 3D buildings on or off.
     */
    public void setBuildingsEnabled(boolean enabled)
    {
    }

    public Marker addMarker(MarkerOptions options)
    {
        return new Marker(options, markers);
    }

    public Polygon addPolygon(PolygonOptions options)
    {
        return new Polygon(options, polygons);
    }

    public Polyline addPolyline(PolylineOptions options)
    {
        return new Polyline(options, polylines);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options)
    {
        return new GroundOverlay(options, groundOverlays);
    }

    // Stand-in only: what is on the map, in the order added, for tests to look at.
    public List<Marker> getMarkers()
    {
        return new ArrayList<>(markers.keySet());
    }

    public List<Polygon> getPolygons()
    {
        return new ArrayList<>(polygons.keySet());
    }

    public List<GroundOverlay> getGroundOverlays()
    {
        return new ArrayList<>(groundOverlays.keySet());
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener)
    {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener)
    {
        onCameraMoveCanceledListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener)
    {
        onCameraMoveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener)
    {
        onCameraMoveStartedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener)
    {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener)
    {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener)
    {
        onMarkerDragListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener)
    {
        onPolygonClickListener = listener;
    }
}
