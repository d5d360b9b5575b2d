// Stand-in for Google Play services' GoogleApiAvailability: these stand-ins are the Play services
// here, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability
{
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance()
    {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode)
    {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
            || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * A dialog telling of the error, or null for SUCCESS. There is no store to send the user to,
     * so it only closes.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
    {
        if(errorCode == ConnectionResult.SUCCESS)
        {
            return null;
        }
        return new AlertDialog.Builder(activity).setTitle("Google Play services")
            .setMessage("Google Play services error " + errorCode).setPositiveButton(android.R.string.ok, null).create();
    }
}
