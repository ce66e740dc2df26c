// Stand-in for Facebook's app events (facebook-core needs the maker's app id and server): it
// records what it is given in the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger
{
    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters)
    {
        Log.i("AppEventsLogger", "logEvent " + eventName + " " + parameters);
    }
}
