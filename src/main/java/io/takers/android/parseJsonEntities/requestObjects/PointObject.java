/*
 * Serialisable 2D point that also serves as a geographic coordinate, with x as longitude and y as
 * latitude. The constructors copy from a screen Point, another PointObject or a LatLng. The
 * converters put latitude first again when they build a LatLng or a Location.
 */
package io.takers.android.parseJsonEntities.requestObjects;

import android.graphics.Point;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class PointObject implements Serializable {
    public double x;
    public double y;

    public PointObject() {
    }

    public PointObject(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public PointObject(Point point) {
        x = point.x;
        y = point.y;
    }
    public PointObject(PointObject point) {
        x = point.x;
        y = point.y;
    }

    public PointObject(LatLng latLng) {
        x = latLng.longitude;
        y = latLng.latitude;
    }

    public LatLng toLatLng() {
        return new LatLng(y, x);
    }

    public Location toLocation() {
        // The Location gets an empty provider name, and only its coordinates are set.
        Location location = new Location("");
        location.setLongitude(x);
        location.setLatitude(y);
        return location;
    }

    public LocationObject toLocationObject(){
        return new LocationObject(toLocation());
    }


}
