// Stand-in for the Google Mobile Ads InterstitialAd: a load always fills (reported on the main
// looper), and show() opens the stand-in AdActivity; one load serves one show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd extends FullScreenAd
{
    private AdListener adListener;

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
        load();
    }

    @Override
    protected void onLoaded()
    {
        if(adListener != null)
        {
            adListener.onAdLoaded();
        }
    }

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
}
