// Stand-in for the Volley library's AuthFailureError class: own code, covering what this app uses.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/** Authentication failure (HTTP 401/403), or a request unable to build its auth data. */
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(Throwable cause) {
        super(cause);
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
