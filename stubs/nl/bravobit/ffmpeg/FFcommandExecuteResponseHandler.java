// Stand-in for the android-ffmpeg library (not served here; its binaries are Android's): told how a run of ffmpeg goes.
package nl.bravobit.ffmpeg;

public interface FFcommandExecuteResponseHandler
{
    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
