// Stand-in for the volleyplus fork of Volley (not served on any registry here): sends each request over HttpURLConnection on a
// worker thread and delivers its answer, or its error, on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue
{
    /**
     * Requests go out one at a time in the order added; Volley's queue runs several network
     * threads and does not keep that order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request)
    {
        // Sending starts as soon as the request is added; Volley's queue sends nothing until its
        // start() is called.
        executor.execute(new Runnable() {
            public void run() {
                try {
                    final byte[] body = perform(request);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            request.deliverResponse(body);
                        }
                    });
                }
                catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            request.deliverError(new VolleyError(e.toString()));
                        }
                    });
                }
            }
        });
        return request;
    }

    private static byte[] perform(Request<?> request) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            if (request.getMethod() == Request.Method.POST) {
                byte[] body = request.getBody();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299)
                throw new VolleyError("HTTP " + status);

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                answer.write(buffer, 0, read);
            in.close();
            return answer.toByteArray();
        }
        finally {
            connection.disconnect();
        }
    }
}
