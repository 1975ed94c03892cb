// Stand-in for the Volley library's ParseError class: own code, covering what this app uses.
package com.android.volley.error;

/** The response body could not be turned into the expected result. */
public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
