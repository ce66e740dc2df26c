// Stand-in for the Google Mobile Ads SDK (not served here; ads are a service): a reward; its kind and amount are the ad unit's.
package com.google.android.gms.ads.rewarded;

/**
 * Unlike the SDK's RewardItem, this has no getType or getAmount.
 */
public interface RewardItem
{
}
