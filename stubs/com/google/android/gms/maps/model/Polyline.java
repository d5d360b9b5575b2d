// Stand-in for the Google Maps model Polyline: a line on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.Map;

public final class Polyline extends MapObject<PolylineOptions>
{
    public Polyline(PolylineOptions options, Map<Polyline, PolylineOptions> map)
    {
        super(options, map);
    }

    public List<LatLng> getPoints()
    {
        return options.points;
    }
}
