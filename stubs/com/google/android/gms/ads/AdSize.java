// Stand-in for the Google Mobile Ads SDK (not served here; ads are a service): the banner's height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize
{
    public static final AdSize BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height)
    {
        this.height = height;
    }

    public int getHeightInPixels(Context context)
    {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
