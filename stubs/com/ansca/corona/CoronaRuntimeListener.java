// Stand-in for the Corona engine's runtime listener: told when the runtime has loaded.
package com.ansca.corona;

public interface CoronaRuntimeListener
{
    /**
     * Corona's listener also has onStarted, onSuspended, onResumed and onExiting. This stub has
     * only onLoaded.
     */
    void onLoaded(CoronaRuntime runtime);
}
