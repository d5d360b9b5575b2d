// Stand-in for the Google Mobile Ads AdListener: an interstitial's life, each step a no-op unless
// overridden.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdClosed()
    {
    }

    public void onAdLeftApplication()
    {
    }
}
