// Stand-in for the Google Mobile Ads InterstitialAd: a load always fills (reported on the main
// looper), and show() opens the stand-in AdActivity; one load serves one show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd
{
    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context)
    {
        this.context = context;
    }

    // The stand-in serves every ad unit alike.
    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(() -> onLoaded());
    }

    private void onLoaded()
    {
        loaded = true;
        if(adListener != null)
        {
            adListener.onAdLoaded();
        }
    }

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
        AdActivity.show(context, new AdActivity.Callback()
        {
            @Override
            public void onOpened()
            {
                if(adListener != null)
                {
                    adListener.onAdOpened();
                }
            }

            @Override
            public void onClosed()
            {
                if(adListener != null)
                {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
