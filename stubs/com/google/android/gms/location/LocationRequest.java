// Stand-in for Google Play services' LocationRequest: how often, and how precisely, fused updates
// are wanted.
package com.google.android.gms.location;

public final class LocationRequest
{
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval;

    public static LocationRequest create()
    {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority)
    {
        return this;
    }

    public LocationRequest setInterval(long millis)
    {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis)
    {
        return this;
    }

    public long getInterval()
    {
        return interval;
    }
}
