// Stand-in for Google Play services' availability check (Play services is an app on a device):
// available when the package com.google.android.gms is installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Any installed Play services package counts as available here; the real check can also report it
 * disabled or out of date.
 */
public final class GooglePlayServicesUtil
{
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil()
    {
    }

    public static int isGooglePlayServicesAvailable(Context context)
    {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        }
        catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
    {
        return new AlertDialog.Builder(activity)
                .setMessage("This app needs Google Play services, which is not available (" + new ConnectionResult(errorCode) + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
