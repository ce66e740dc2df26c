// Stand-in for the volleyplus fork of Volley (not served on any registry here): the listeners of a request's answer.
package com.android.volley;

import com.android.volley.error.VolleyError;

public class Response<T>
{
    public interface Listener<T>
    {
        void onResponse(T response);
    }

    public interface ErrorListener
    {
        void onErrorResponse(VolleyError error);
    }
}
