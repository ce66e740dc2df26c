/*
 * Carries out the native side of Lua's calls on the activity: it starts palette-image generation,
 * runs the banner, rewarded and full-screen ads, and reports the signed-in user. Results go back
 * to Lua as events through NativeCall.dispatchEventToCorona. Each full-screen ad is taken out of
 * its field before it is shown, and the next one loads when it is dismissed. A banner's unit
 * cannot be changed, so it is rebuilt for a new unit. A successful sign-in result sets the
 * analytics user id and then sends the user's data.
 */
package net.lorralia.pixelcolorfil;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Hashtable;

import kr.co.lorvanix.kpopstarpic.GenerateImageThread;

/**
 * The Corona activity, with the work that NativeCall hands to the UI thread: the palette image,
 * the ads and the signed-in user's data.
 */
public class MainActivity extends CoronaActivity
{
    /**
     * Static, so it can be read without an activity reference. onCreate clears it before
     * super.onCreate, so a new activity starts as "not destroyed".
     */
    public static boolean isDestroied = false;

    AdView adView;
    private RewardedAd rewardedAd;
    private String rewardAdUnitID;
    private InterstitialAd fullScreenAd;
    private String fullScreenAdUnitID;
    /**
     * Set to true as soon as loading starts, before any ad has loaded. The "fullScreenAdInited"
     * call reads it.
     */
    public boolean admobFullScreenInited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        isDestroied = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        isDestroied = true;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result with RESULT_OK for this request code counts. A cancelled or failed sign-in
        // sends nothing.
        if(requestCode == NativeCall.RC_SIGN_IN && resultCode == RESULT_OK) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if(user != null) {
                // The analytics id is set before the event goes out, so whatever Lua logs after
                // the event belongs to this user.
                NativeCall.mFirebaseAnalytics.setUserId(user.getUid());
                dispatchUserDataToCorona();
            }
        }
    }

    /**
     * Sends "authUserData" with the signed-in user's uid, email and name, or an empty table when
     * nobody is signed in.
     */
    public void dispatchUserDataToCorona()
    {
        // When nobody is signed in, the table stays empty. Lua reads that empty table as signed
        // out.
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user != null) {
            table.put("uid", user.getUid());
            if(user.getEmail() != null)
                table.put("email", user.getEmail());
            if(user.getDisplayName() != null)
                table.put("name", user.getDisplayName());
        }

        NativeCall.dispatchEventToCorona("authUserData", table);
    }

    public void generateImage(String path, int maxColorCount)
    {
        // Generation runs on its own thread, so this call returns at once. Its results arrive
        // later as "nativeEvent" events.
        new GenerateImageThread(path, maxColorCount).start();
    }

    public void admobInit(String appID)
    {
        MobileAds.initialize(this, appID);
    }

    /** Shows the banner at the bottom of the screen, making it for adUnitID the first time. */
    public void admobShow(String adUnitID)
    {
        // Only the first call builds and loads the banner. Later calls just make it visible again,
        // and the adUnitID passed to them is ignored.
        if(adView == null) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adUnitID);
            // Full width, wrap height, pinned to the bottom and laid over the Corona content.
            addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            adView.loadAd(new AdRequest.Builder().build());
        }
        adView.setVisibility(View.VISIBLE);
    }

    public void admobHide()
    {
        if(adView != null)
            adView.setVisibility(View.GONE);
    }

    /** A banner's unit is set once, so the banner is made again for the new unit. */
    public void admobChangeAdUnitID(String adUnitID)
    {
        // With no banner there is nothing to rebuild, and the new unit is not kept for a later
        // admobShow.
        if(adView == null) return;

        // The old visibility is saved because admobShow always sets the new banner to VISIBLE. A
        // banner that was hidden is hidden again at the end.
        int visibility = adView.getVisibility();
        ((ViewGroup) adView.getParent()).removeView(adView);
        // Clearing the field makes admobShow build a new banner for the new unit, instead of only
        // showing the old one.
        adView = null;

        admobShow(adUnitID);
        adView.setVisibility(visibility);
    }

    public int admobGetHeight()
    {
        // The height is 0 while the banner is hidden or has never been made. Otherwise it is the
        // standard banner height, in pixels for this screen's density.
        return (adView != null && adView.getVisibility() == View.VISIBLE) ? AdSize.BANNER.getHeightInPixels(this) : 0;
    }

    public void admobInitRewardAd(String adUnitID)
    {
        rewardAdUnitID = adUnitID;
        RewardedAd.load(this, adUnitID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // The field stays null until the load finishes, so admobIsReadyRewardAd answers
                // false while the ad is loading.
                rewardedAd = ad;
            }
        });
    }

    public boolean admobIsReadyRewardAd()
    {
        return rewardedAd != null;
    }

    /** Shows the loaded rewarded ad; its reward goes to Lua, and the next ad loads once it closes. */
    public void admobShowRewardAd()
    {
        if(rewardedAd == null) return;

        // The ad is taken out of its field before it is shown. A second call cannot show it again,
        // and readiness reads false until the reload after dismissal has finished.
        RewardedAd ad = rewardedAd;
        rewardedAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The next ad loads with the unit kept by admobInitRewardAd.
                admobInitRewardAd(rewardAdUnitID);
            }
        });
        ad.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem item) {
                // Only the type "rewarded" is sent. The RewardItem's type and amount are not
                // passed on.
                Hashtable<String, Object> table = new Hashtable<String, Object>();
                table.put("type", "rewarded");
                NativeCall.dispatchEventToCorona("admobEvent", table);
            }
        });
    }

    public void admobFullScreenInit(String adUnitID)
    {
        fullScreenAdUnitID = adUnitID;
        admobFullScreenInited = true;
        InterstitialAd.load(this, adUnitID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                fullScreenAd = ad;
            }
        });
    }

    /** Shows the loaded full-screen ad; the next one loads once it closes. */
    public void admobFullScreenShow()
    {
        if(fullScreenAd == null) return;

        InterstitialAd ad = fullScreenAd;
        // Same hand-off as the rewarded ad: the field is cleared before showing, and the next ad
        // is loaded when this one is dismissed.
        fullScreenAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                admobFullScreenInit(fullScreenAdUnitID);
            }
        });
        ad.show(this);
    }
}
