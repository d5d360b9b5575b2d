// Stand-in for the Google Maps model GroundOverlay: a ground image on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.Map;

public final class GroundOverlay
{
    private final GroundOverlayOptions options;
    private final Map<GroundOverlay, GroundOverlayOptions> map;
    private Object tag;

    public GroundOverlay(GroundOverlayOptions options, Map<GroundOverlay, GroundOverlayOptions> map)
    {
        this.options = options;
        this.map = map;
    }

    public Object getTag()
    {
        return tag;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public LatLng getPosition()
    {
        return options.location;
    }

    public void setPosition(LatLng location)
    {
        options.location = location;
    }

    public void setZIndex(float zIndex)
    {
        options.zIndex = zIndex;
    }

    public void remove()
    {
        map.remove(this);
    }
}
