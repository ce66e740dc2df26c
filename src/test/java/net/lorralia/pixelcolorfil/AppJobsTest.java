package net.lorralia.pixelcolorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest
{
    private Host host;

    @Before
    public void launch()
    {
        host = new Host();
    }

    @Test
    public void getNativeSizeGivesTheDisplaySize()
    {
        DisplayMetrics dm = host.activity.getResources().getDisplayMetrics();
        assertEquals(Arrays.<Object>asList((double) dm.widthPixels, (double) dm.heightPixels), host.call("getNativeSize"));
    }

    @Test
    public void getPSTFormatsPacificTime()
    {
        List<Object> result = host.call("getPST", "zzz");
        assertTrue(result.toString(), result.get(0).toString().matches("P[SD]T"));
    }
}
