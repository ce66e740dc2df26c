// Stand-in for the Corona engine's activity: it starts a runtime with a fresh Lua state and tells
// the runtime listeners that it has loaded. Nothing is rendered; the engine is not rebuilt.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import com.naef.jnlua.LuaState;

public class CoronaActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.activity = this;
        CoronaEnvironment.runtime = new CoronaRuntime(new LuaState());
        for (CoronaRuntimeListener listener : new ArrayList<CoronaRuntimeListener>(CoronaEnvironment.listeners))
            listener.onLoaded(CoronaEnvironment.runtime);
    }
}
