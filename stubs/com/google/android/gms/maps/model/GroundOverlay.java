// Stand-in for the Google Maps model GroundOverlay: a ground image on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.Map;

public final class GroundOverlay extends MapObject<GroundOverlayOptions>
{
    public GroundOverlay(GroundOverlayOptions options, Map<GroundOverlay, GroundOverlayOptions> map)
    {
        super(options, map);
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
}
