// Stand-in for the Volley library's NetworkResponse class: own code, covering what this app uses.
package com.android.volley;

import java.util.Map;

/** Raw HTTP response: status, body bytes and headers (first value of each). */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
