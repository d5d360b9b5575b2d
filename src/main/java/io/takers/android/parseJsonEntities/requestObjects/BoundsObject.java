/*
 * Copies a map LatLngBounds into two serialisable PointObject corners, southwest and northeast,
 * each with x as longitude and y as latitude.
 */
package io.takers.android.parseJsonEntities.requestObjects;

import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;

public class BoundsObject implements Serializable {
    public BoundsObject(LatLngBounds bounds){
        southwest = new PointObject(bounds.southwest);
        northeast = new PointObject(bounds.northeast);
    }

    public PointObject southwest;
    public PointObject northeast;
}
