/*
 * Checks the banner, rewarded and full-screen ads through Lua "admob" calls made on a fresh Host,
 * which is already initialised with an app id. Numbers come back from Lua as doubles. The reward
 * test reads readiness through an event, while the other tests read call results or views
 * directly.
 */
package net.lorralia.pixelcolorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    private Host host;

    @Before
    public void launch()
    {
        host = new Host();
        // Every test starts after "init", so ad loads can begin at once.
        host.call("admob", "init", "app-id");
    }

    @Test
    public void theBannerShowsHidesAndChangesItsUnit()
    {
        host.call("admob", "show", "unit-1");
        // Runs the main looper so the work handed to the UI thread completes before the banner is
        // inspected.
        host.idle();
        View banner = host.activity.adView;
        double height = (Double) host.call("admob", "getHeight").get(0);
        assertTrue(height > 0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The height Lua gets must equal the banner's laid-out height in pixels.
        assertEquals(height, banner.getHeight(), 0);

        host.call("admob", "changeAdUnitID", "unit-2");
        host.idle();
        assertEquals("unit-2", host.activity.adView.getAdUnitId());
        // The rebuilt banner keeps the visibility the old one had.
        assertEquals(View.VISIBLE, host.activity.adView.getVisibility());

        host.call("admob", "hide");
        host.idle();
        assertEquals(View.GONE, host.activity.adView.getVisibility());
        // Once the banner is hidden, getHeight answers 0.0 even though the banner still exists.
        assertEquals(Collections.<Object>singletonList(0.0), host.call("admob", "getHeight"));
    }

    /**
     * isReadyRewardAd answers through an "admobEvent" of type "isReadyRewardAd" that carries a
     * "ready" flag, not through a return value.
     */
    private Object ready() throws Exception
    {
        host.call("admob", "isReadyRewardAd");
        Map<Object, Object> data = host.event("admobEvent");
        assertEquals("isReadyRewardAd", data.get("type"));
        return data.get("ready");
    }

    @Test
    public void theRewardedAdLoadsAndItsRewardReachesLua() throws Exception
    {
        // No ad is ready before initRewardAd. Once it has run, the loaded ad makes readiness true.
        assertEquals(false, ready());
        host.call("admob", "initRewardAd", "reward-unit");
        assertEquals(true, ready());

        host.call("admob", "showRewardAd");
        assertEquals("rewarded", host.event("admobEvent").get("type"));
        // Readiness must be true again after the reward, which in MainActivity depends on the
        // dismissal reload finishing.
        assertEquals(true, ready());
    }

    @Test
    public void theFullScreenAdShowsAndTheNextLoadsWhenItCloses()
    {
        assertEquals(Collections.<Object>singletonList(false), host.call("admob", "fullScreenAdInited"));
        host.call("admob", "initFullScreenAd", "full-unit");
        host.idle();
        // The flag reads true after init.
        assertEquals(Collections.<Object>singletonList(true), host.call("admob", "fullScreenAdInited"));

        host.call("admob", "showFullScreenAd");
        host.idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Dismissing the ad triggers loading the next one. The idle that follows lets that load
        // complete.
        ad.dismiss();
        host.idle();

        host.call("admob", "showFullScreenAd");
        host.idle();
        // The second show must display a new ad, not the one that was dismissed.
        assertNotSame(ad, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
