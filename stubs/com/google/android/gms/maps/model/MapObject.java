// Part of the Google Maps stand-in (not a Maps class): what a marker, polygon, polyline and ground
// overlay share: the options they were added with, which hold their state, their tag, and the map's
// list that they put themselves on when made and remove() takes them off.
package com.google.android.gms.maps.model;

import java.util.Map;

abstract class MapObject<O>
{
    final O options;
    private final Map<?, O> map;
    private Object tag;

    @SuppressWarnings("unchecked")
    MapObject(O options, Map<?, O> map)
    {
        this.options = options;
        this.map = map;
        ((Map<Object, O>) map).put(this, options);
    }

    public Object getTag()
    {
        return tag;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public void remove()
    {
        map.remove(this);
    }
}
