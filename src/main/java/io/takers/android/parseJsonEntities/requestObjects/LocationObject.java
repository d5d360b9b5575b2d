package io.takers.android.parseJsonEntities.requestObjects;

import android.location.Location;

import java.io.Serializable;

/**
 * A location as sent to the server: x is longitude and y is latitude, like PointObject, plus the
 * fix's accuracy (m), speed (m/s), time (epoch ms) and provider.
 */
public class LocationObject implements Serializable {
    public double x;
    public double y;
    public float accuracy;
    public float speed;
    public long time;
    public String provider;

    public LocationObject(Location location) {
        x = location.getLongitude();
        y = location.getLatitude();
        accuracy = location.getAccuracy();
        speed = location.getSpeed();
        time = location.getTime();
        provider = location.getProvider();
    }

    /**
     * Only the coordinates; the fix details stay zero and the provider null.
     */
    public LocationObject(PointObject point) {
        x = point.x;
        y = point.y;
    }
}
