// Stand-in for the Singular SDK (not served here; it sends to its server): it records what it is given in the log.
package com.singular.sdk;

import android.util.Log;

import org.json.JSONObject;

public class Singular
{
    public static boolean eventJSON(String name, JSONObject args)
    {
        Log.i("Singular", "eventJSON " + name + " " + args);
        return true;
    }
}
