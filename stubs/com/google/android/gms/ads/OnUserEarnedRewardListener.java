// Stand-in for the Google Mobile Ads SDK (not served here; ads are a service): told of a rewarded ad's reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener
{
    void onUserEarnedReward(RewardItem item);
}
