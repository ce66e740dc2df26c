package net.lorralia.pixelcolorfil;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.NamedJavaFunction;

/**
 * The app: when the Corona runtime has loaded, NativeCall is registered in the Lua module
 * "plugin.library", so that Lua calls library.call(...). It also keeps the app's request queue.
 */
public class CoronaApplication extends Application
{
    public static final String LOG_ID = "PixelColorFil";
    public static final String MODULE_NAME = "plugin.library";

    private static CoronaApplication instance;
    private RequestQueue requestQueue;

    public static CoronaApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before the listener is added, so getInstance answers from the first runtime callback
        // on. It is null until onCreate has run.
        instance = this;

        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
            @Override
            public void onLoaded(CoronaRuntime runtime) {
                // Registered inside onLoaded because the Lua state exists only once the runtime
                // has loaded.
                runtime.getLuaState().register(MODULE_NAME, new NamedJavaFunction[] { new NativeCall() });
            }
        });
    }

    public <T> void addToRequestQueue(Request<T> request)
    {
        // The queue is made on the first request, and later requests share it.
        if(requestQueue == null)
            requestQueue = new RequestQueue();

        requestQueue.add(request);
    }
}
