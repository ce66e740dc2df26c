// Stand-in for the android-ffmpeg library (not served here; its binaries are Android's): a handler that does nothing unless overridden.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler implements FFcommandExecuteResponseHandler
{
    @Override
    public void onStart()
    {
    }

    @Override
    public void onProgress(String message)
    {
    }

    @Override
    public void onSuccess(String message)
    {
    }

    @Override
    public void onFailure(String message)
    {
    }

    @Override
    public void onFinish()
    {
    }
}
