// Stand-in for the Google Mobile Ads RewardedVideoAd: a load always fills (reported on the main
// looper); show() opens the stand-in AdActivity, the "video" starts with it, and when it closes
// the video counts as watched: completed, rewarded once, then closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd
{
    private Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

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
        new Handler(Looper.getMainLooper()).post(() -> onLoaded());
    }

    private void onLoaded()
    {
        loaded = true;
        if(listener != null)
        {
            listener.onRewardedVideoAdLoaded();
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
        });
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
