package io.takers.android.ui.activities;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Passes touches to a marker's info window first, so views inside it can take clicks; the map only
 * gets what the window does not consume.
 */
public class MapWrapperLayout extends RelativeLayout
{
    private GoogleMap map;
    private Marker marker;
    private View infoWindow;
    private int infoWindowOffset;

    public MapWrapperLayout(Context context)
    {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * infoWindowOffset is the gap in pixels between the marker point and the bottom of the window.
     */
    public void setMap(final GoogleMap map, final int infoWindowOffset)
    {
        this.map = map;
        this.infoWindowOffset = infoWindowOffset;
    }

    /**
     * The marker whose info window is shown and the window's view; touches reach the window only
     * while the marker reports it shown.
     */
    public void setMarkerWithInfoWindow(final Marker marker, final View infoWindow)
    {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean ret = false;

        // Make sure that the infoWindow is shown and we have all the needed references
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null)
        {
            // Get the marker position on the screen
            final Point p = map.getProjection().toScreenLocation(marker.getPosition());

            // make a copy of the MotionEvent and adapt it to the marker screen position
            final MotionEvent copyEv = MotionEvent.obtain(ev);

            // Moves screen coordinates into the window, centered above the marker: with the marker
            // at (500,800), a 200x100 window and offset 20, a tap at (450,700) becomes (50,20).
            copyEv.offsetLocation
                (
                    -p.x + infoWindow.getWidth() / 2,
                    -p.y + infoWindow.getHeight() + infoWindowOffset
                );

            // Dispatch the adapted MotionEvent to the infoWindow.
            // The reason to do that is to let the infoWindow handle the clicks not managed by the map
            ret = infoWindow.dispatchTouchEvent(copyEv);
            copyEv.recycle();
        }
        // If the infoWindow consumed the touch event, then just return true.
        // Otherwise pass this event to the super class and return its result
        return ret || super.dispatchTouchEvent(ev);
    }

}
