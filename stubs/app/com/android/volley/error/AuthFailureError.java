// Stand-in for the Volley library's AuthFailureError class: own code, covering what this app uses.
package com.android.volley.error;

/** A request unable to build its headers or parameters. */
public class AuthFailureError extends VolleyError {
    public AuthFailureError(Throwable cause) {
        super(cause);
    }
}
