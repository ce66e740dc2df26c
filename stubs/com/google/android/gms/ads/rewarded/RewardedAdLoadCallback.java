// Stand-in for the Google Mobile Ads SDK (not served here; ads are a service): told when a rewarded ad has loaded.
package com.google.android.gms.ads.rewarded;

/**
 * Has no onAdFailedToLoad, unlike the SDK's callback.
 */
public abstract class RewardedAdLoadCallback
{
    public void onAdLoaded(RewardedAd ad)
    {
    }
}
