/*
 * Wraps a coordinate array read from the "coords" key and converts it to a PointObject, LatLng or
 * Location. The getters and converters index the array directly, so it must hold at least two
 * values. setDefaultValues supplies [0, 0].
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import io.takers.android.parseJsonEntities.requestObjects.PointObject;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class CoordsEntity extends JsonEntity {
    @SerializedName("coords")
    public double[] coords; //Note: [0]:x, [1]:y

    @Override
    public CoordsEntity setDefaultValues() {
        coords = new double[2];
        return this;
    }

    public double getX() {
        return coords[0];
    }

    public double getY() {
        return coords[1];
    }

    public PointObject toPointObject() {
        return new PointObject(coords[0], coords[1]);
    }

    public LatLng toLatLng() {
        // LatLng takes latitude first, so the two slots are swapped. For example, coords [10, 20]
        // gives latitude 20 and longitude 10.
        return new LatLng(coords[1], coords[0]);
    }

    public Location toLocation() {
        Location location = new Location("");
        location.setLongitude(coords[0]);
        location.setLatitude(coords[1]);
        return location;
    }
}
