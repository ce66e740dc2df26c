// Stand-in for the Corona engine's environment: the running activity and the runtime listeners.
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment
{
    static CoronaActivity activity;
    static CoronaRuntime runtime;
    static final List<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();

    private CoronaEnvironment()
    {
    }

    public static CoronaActivity getCoronaActivity()
    {
        return activity;
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener)
    {
        listeners.add(listener);
    }
}
