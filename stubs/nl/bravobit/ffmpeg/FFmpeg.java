// Stand-in for the android-ffmpeg library (not served here; its binaries are Android's): it hands the work to the machine's ffmpeg program,
// on a worker thread, and reports to the handler on the main thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs whatever ffmpeg program is on the machine's path rather than a binary bundled for the
 * device, so isSupported only asks that program for -version. execute returns nothing here, where
 * the real one returns a task that can be killed.
 */
public class FFmpeg
{
    private static final String PROGRAM = "ffmpeg";
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FFmpeg getInstance(Context context)
    {
        if (instance == null)
            instance = new FFmpeg();
        return instance;
    }

    public boolean isSupported()
    {
        try {
            Process process = new ProcessBuilder(PROGRAM, "-version").redirectErrorStream(true).start();
            process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            return process.waitFor() == 0;
        }
        catch (Exception e) {
            return false;
        }
    }

    public void execute(final String[] args, final FFcommandExecuteResponseHandler handler)
    {
        new Thread(new Runnable() {
            public void run() {
                post(new Runnable() { public void run() { handler.onStart(); } });

                StringBuilder output = new StringBuilder();
                boolean succeeded;
                try {
                    List<String> command = new ArrayList<String>();
                    command.add(PROGRAM);
                    command.addAll(Arrays.asList(args));
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String progress = line;
                        output.append(line).append('\n');
                        post(new Runnable() { public void run() { handler.onProgress(progress); } });
                    }
                    succeeded = process.waitFor() == 0;
                }
                catch (Exception e) {
                    output.append(e);
                    succeeded = false;
                }

                final String message = output.toString();
                final boolean success = succeeded;
                post(new Runnable() {
                    public void run() {
                        if (success)
                            handler.onSuccess(message);
                        else
                            handler.onFailure(message);
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private void post(Runnable runnable)
    {
        mainHandler.post(runnable);
    }
}
