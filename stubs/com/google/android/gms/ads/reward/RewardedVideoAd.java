// Stand-in for the Google Mobile Ads RewardedVideoAd: a load always fills (reported on the main
// looper); show() opens the stand-in AdActivity, the "video" starts with it, and when it closes
// the video counts as watched: completed, rewarded once, then closed.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public final class RewardedVideoAd extends FullScreenAd
{
    private RewardedVideoAdListener listener;

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request)
    {
        load();
    }

    @Override
    protected void onLoaded()
    {
        if(listener != null)
        {
            listener.onRewardedVideoAdLoaded();
        }
    }

    @Override
    public void onOpened()
    {
        if(listener != null)
        {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
        }
    }

    @Override
    public void onClosed()
    {
        if(listener != null)
        {
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem()
            {
                // The reward of an ad unit is set in the AdMob console; the stand-in's
                // is one "reward".
                @Override
                public String getType()
                {
                    return "reward";
                }

                @Override
                public int getAmount()
                {
                    return 1;
                }
            });
            listener.onRewardedVideoAdClosed();
        }
    }

    // No video plays outside show(), so there is nothing to pause or resume.
    public void pause(Context context)
    {
    }

    public void resume(Context context)
    {
    }

    public void destroy(Context context)
    {
        listener = null;
        loaded = false;
    }
}
