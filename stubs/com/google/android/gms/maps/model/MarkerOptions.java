// Stand-in for the Google Maps model MarkerOptions. The icon is anchored at (anchorU, anchorV) of
// its width and height, bottom centre unless set.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    LatLng position;
    boolean draggable;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;
    float zIndex;

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable)
    {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition()
    {
        return position;
    }

    public boolean isDraggable()
    {
        return draggable;
    }

    public BitmapDescriptor getIcon()
    {
        return icon;
    }

    public float getAnchorU()
    {
        return anchorU;
    }

    public float getAnchorV()
    {
        return anchorV;
    }

    public float getZIndex()
    {
        return zIndex;
    }
}
