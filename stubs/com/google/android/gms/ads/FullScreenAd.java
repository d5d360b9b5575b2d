// Part of the Google Mobile Ads stand-in (not an Ads class): what an interstitial and a rewarded
// video share: a load always fills (reported on the main looper), and show() opens the stand-in
// AdActivity, which reports to the ad as its Callback; one load serves one show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd implements AdActivity.Callback
{
    protected Context context;
    protected boolean loaded;

    protected void load()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            loaded = true;
            onLoaded();
        });
    }

    /** Tells the listener that the ad has loaded. */
    protected abstract void onLoaded();

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        if(!loaded)
        {
            return;
        }
        loaded = false;
        AdActivity.show(context, this);
    }
}
