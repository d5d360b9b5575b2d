// Stand-in for the Google Maps model Polygon: a polygon on a GoogleMap stand-in, its state in the
// options it was added with.
package com.google.android.gms.maps.model;

import java.util.Map;

public final class Polygon extends MapObject<PolygonOptions>
{
    public Polygon(PolygonOptions options, Map<Polygon, PolygonOptions> map)
    {
        super(options, map);
    }

    public int getFillColor()
    {
        return options.fillColor;
    }

    public void setFillColor(int color)
    {
        options.fillColor = color;
    }

    public float getStrokeWidth()
    {
        return options.strokeWidth;
    }

    public void setStrokeWidth(float width)
    {
        options.strokeWidth = width;
    }
}
