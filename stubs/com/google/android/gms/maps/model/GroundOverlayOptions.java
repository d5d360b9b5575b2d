// Stand-in for the Google Maps model GroundOverlayOptions: an image laid on the ground, centred on
// a point, its size in metres.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions
{
    BitmapDescriptor image;
    LatLng location;
    float width;
    float height;
    float zIndex;

    public GroundOverlayOptions image(BitmapDescriptor image)
    {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions position(LatLng location, float width, float height)
    {
        this.location = location;
        this.width = width;
        this.height = height;
        return this;
    }
}
