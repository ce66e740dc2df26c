// Stand-in for the Corona engine's task dispatcher: the runtime's thread is the main looper here.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher
{
    /**
     * L is ignored in this stub. Every task runs with the most recently created runtime.
     */
    public CoronaRuntimeTaskDispatcher(LuaState L)
    {
    }

    public void send(final CoronaRuntimeTask task)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                task.executeUsing(CoronaEnvironment.runtime);
            }
        });
    }
}
