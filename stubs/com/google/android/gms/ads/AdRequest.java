// Stand-in for the Google Mobile Ads AdRequest. Every stand-in ad is a test ad, so the test
// devices need no keeping.
package com.google.android.gms.ads;

public final class AdRequest
{
    private AdRequest()
    {
    }

    public static final class Builder
    {
        public Builder addTestDevice(String deviceId)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
