// Stand-in for the Corona engine's task that runs on the runtime's thread.
package com.ansca.corona;

public interface CoronaRuntimeTask
{
    void executeUsing(CoronaRuntime runtime);
}
