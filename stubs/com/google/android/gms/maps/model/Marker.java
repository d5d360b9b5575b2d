// Stand-in for the Google Maps model Marker: a marker on a GoogleMap stand-in. Its state lives in
// the options it was added with; remove() takes it off the map's list.
package com.google.android.gms.maps.model;

import java.util.Map;

public final class Marker extends MapObject<MarkerOptions>
{
    public Marker(MarkerOptions options, Map<Marker, MarkerOptions> map)
    {
        super(options, map);
    }

    public LatLng getPosition()
    {
        return options.position;
    }

    public void setPosition(LatLng position)
    {
        options.position = position;
    }

    public void setAnchor(float anchorU, float anchorV)
    {
        options.anchorU = anchorU;
        options.anchorV = anchorV;
    }

    public void setZIndex(float zIndex)
    {
        options.zIndex = zIndex;
    }

    public void setIcon(BitmapDescriptor icon)
    {
        options.icon = icon;
    }

    // The stand-in opens no info windows.
    public boolean isInfoWindowShown()
    {
        return false;
    }
}
