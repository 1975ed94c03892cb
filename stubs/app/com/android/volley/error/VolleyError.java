// Stand-in for the Volley library's VolleyError class: own code, covering what this app uses.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/** A failed request; carries the HTTP response when the server answered with an error status. */
public class VolleyError extends Exception {
    /** The server's response for an HTTP error; null when there was none. */
    public final NetworkResponse networkResponse;

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        super("HTTP status " + response.statusCode);
        networkResponse = response;
    }
}
