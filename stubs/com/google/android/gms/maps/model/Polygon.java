// Stand-in for the Google Maps model Polygon: a polygon on a GoogleMap stand-in, its state in the
// options it was added with.
package com.google.android.gms.maps.model;

import java.util.Map;

public final class Polygon
{
    private final PolygonOptions options;
    private final Map<Polygon, PolygonOptions> map;
    private Object tag;

    public Polygon(PolygonOptions options, Map<Polygon, PolygonOptions> map)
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

    public void remove()
    {
        map.remove(this);
    }
}
