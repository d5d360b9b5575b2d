// Stand-in for Google Play services' FusedLocationProviderApi: "fuses" the GPS and network
// providers of Android's LocationManager. Each request registers a platform listener on both, at
// the request's interval, and forwards their fixes to the caller's listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi
{
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Map<LocationListener, List<android.location.LocationListener>> registered = new HashMap<>();

    private static LocationManager getLocationManager(GoogleApiClient client)
    {
        return (LocationManager)client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A second request with the same listener replaces the first.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener)
    {
        removeLocationUpdates(client, listener);
        LocationManager manager = getLocationManager(client);
        List<android.location.LocationListener> forwarders = new ArrayList<>();
        for(String provider : PROVIDERS)
        {
            if(!manager.getAllProviders().contains(provider))
            {
                continue;
            }
            android.location.LocationListener forwarder = location -> listener.onLocationChanged(location);
            manager.requestLocationUpdates(provider, request.getInterval(), 0, forwarder, Looper.getMainLooper());
            forwarders.add(forwarder);
        }
        registered.put(listener, forwarders);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener)
    {
        List<android.location.LocationListener> forwarders = registered.remove(listener);
        if(forwarders == null)
        {
            return;
        }
        LocationManager manager = getLocationManager(client);
        for(android.location.LocationListener forwarder : forwarders)
        {
            manager.removeUpdates(forwarder);
        }
    }

    /**
     * The newest of the providers' last known fixes, or null if none has one.
     */
    public Location getLastLocation(GoogleApiClient client)
    {
        LocationManager manager = getLocationManager(client);
        Location last = null;
        for(String provider : PROVIDERS)
        {
            if(!manager.getAllProviders().contains(provider))
            {
                continue;
            }
            Location location = manager.getLastKnownLocation(provider);
            if(location != null && (last == null || location.getTime() > last.getTime()))
            {
                last = location;
            }
        }
        return last;
    }
}
