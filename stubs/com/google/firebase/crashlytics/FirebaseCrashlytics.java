// Stand-in for Firebase Crashlytics (not served here; it sends to its server): it records what it is given in the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics
{
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance()
    {
        return instance;
    }

    public void log(String message)
    {
        Log.i("FirebaseCrashlytics", message);
    }
}
