// Stand-in for the Google Mobile Ads SDK (not served here; ads are a service): told when a full-screen ad has loaded.
package com.google.android.gms.ads.interstitial;

/**
 * Has no onAdFailedToLoad, unlike the SDK's callback, so a failed load cannot be heard.
 */
public abstract class InterstitialAdLoadCallback
{
    public void onAdLoaded(InterstitialAd ad)
    {
    }
}
