// Stand-in for the Google Maps model Polyline: a line on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.Map;

public final class Polyline
{
    private final PolylineOptions options;
    private final Map<Polyline, PolylineOptions> map;

    public Polyline(PolylineOptions options, Map<Polyline, PolylineOptions> map)
    {
        this.options = options;
        this.map = map;
    }

    public List<LatLng> getPoints()
    {
        return options.points;
    }

    public void remove()
    {
        map.remove(this);
    }
}
