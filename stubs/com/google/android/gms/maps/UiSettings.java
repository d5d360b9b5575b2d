// Stand-in for the Google Maps UiSettings: which controls and gestures the map offers. The
// stand-in draws no controls; of the gestures it serves the scroll (drag) gesture.
package com.google.android.gms.maps;

public final class UiSettings
{
    private boolean myLocationButtonEnabled = true;
    private boolean compassEnabled = true;
    private boolean mapToolbarEnabled = true;
    private boolean indoorLevelPickerEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled)
    {
        scrollGesturesEnabled = enabled;
        zoomGesturesEnabled = enabled;
        tiltGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled)
    {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled)
    {
        mapToolbarEnabled = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled)
    {
        indoorLevelPickerEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled)
    {
        tiltGesturesEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled()
    {
        return myLocationButtonEnabled;
    }

    public boolean isCompassEnabled()
    {
        return compassEnabled;
    }

    public boolean isMapToolbarEnabled()
    {
        return mapToolbarEnabled;
    }

    public boolean isIndoorLevelPickerEnabled()
    {
        return indoorLevelPickerEnabled;
    }

    public boolean isScrollGesturesEnabled()
    {
        return scrollGesturesEnabled;
    }

    public boolean isZoomGesturesEnabled()
    {
        return zoomGesturesEnabled;
    }

    public boolean isTiltGesturesEnabled()
    {
        return tiltGesturesEnabled;
    }
}
