// Stand-in for the Google Maps UiSettings: which controls and gestures the map offers. The
// stand-in draws no controls; of the gestures it serves the scroll (drag) gesture.
package com.google.android.gms.maps;

public final class UiSettings
{
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled)
    {
        scrollGesturesEnabled = enabled;
        zoomGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
    }

    public void setCompassEnabled(boolean enabled)
    {
    }

    public void setMapToolbarEnabled(boolean enabled)
    {
    }

    public void setIndoorLevelPickerEnabled(boolean enabled)
    {
    }

    public void setTiltGesturesEnabled(boolean enabled)
    {
    }

    public boolean isScrollGesturesEnabled()
    {
        return scrollGesturesEnabled;
    }

    public boolean isZoomGesturesEnabled()
    {
        return zoomGesturesEnabled;
    }
}
