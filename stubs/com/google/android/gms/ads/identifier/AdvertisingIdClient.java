// Stand-in for the Google Play services AdvertisingIdClient: the device's advertising id, made
// once and kept in the stand-in's own preferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient
{
    public static final class Info
    {
        private final String id;

        Info(String id)
        {
            this.id = id;
        }

        public String getId()
        {
            return id;
        }
    }

    /**
     * This stub never throws the declared exceptions and runs on the main thread, while the Play
     * services call can throw them and refuses the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
        throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
    {
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE);
        String id = preferences.getString("adid", null);
        if(id == null)
        {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("adid", id).commit();
        }
        return new Info(id);
    }
}
