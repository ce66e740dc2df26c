// Stand-in for Firebase Analytics (not served here; it sends to its server): it records what it is given in the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params)
    {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public void setUserId(String id)
    {
        Log.i(TAG, "setUserId " + id);
    }
}
