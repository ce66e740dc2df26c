// Stand-in for the volleyplus fork of Volley (not served on any registry here): a request to send, with its method, address and
// body, and the listeners that get its answer.
package com.android.volley;

import com.android.volley.error.VolleyError;

import java.io.IOException;

public abstract class Request<T>
{
    public interface Method
    {
        /**
         * Volley also defines GET = 0, PUT and others. This stub has only POST.
         */
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;

    public Request(int method, String url, Response.ErrorListener errorListener)
    {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod()
    {
        return method;
    }

    public String getUrl()
    {
        return url;
    }

    public abstract String getBodyContentType();

    public abstract byte[] getBody() throws IOException;

    /** Turns the answer's body into the request's result, and hands it on. */
    protected abstract void deliverResponse(byte[] body);

    protected void deliverError(VolleyError error)
    {
        errorListener.onErrorResponse(error);
    }
}
