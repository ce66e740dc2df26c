// Stand-in for the volleyplus fork of Volley (not served on any registry here): a failed request.
package com.android.volley.error;

public class VolleyError extends Exception
{
    public VolleyError(String message)
    {
        super(message);
    }
}
