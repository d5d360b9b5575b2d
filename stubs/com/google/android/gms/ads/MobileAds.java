// Stand-in for the Google Mobile Ads MobileAds entry point.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds
{
    private static RewardedVideoAd rewardedVideoAd;

    // The stand-in ads need no set-up.
    public static void initialize(Context context, String applicationId)
    {
    }

    /**
     * One rewarded video per app, as in the real SDK; it shows from the latest context given.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context)
    {
        if(rewardedVideoAd == null)
        {
            rewardedVideoAd = new RewardedVideoAd();
        }
        rewardedVideoAd.setContext(context);
        return rewardedVideoAd;
    }
}
