// Stand-in for the Volley library's NetworkResponse class: own code, covering what this app uses.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

/** Raw HTTP response: status, body bytes and headers (first value of each). */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final boolean notModified;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this(statusCode, data, headers, statusCode == 304);
    }

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers,
            boolean notModified) {
        this.statusCode = statusCode;
        this.data = data == null ? new byte[0] : data;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.notModified = notModified;
    }

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this(200, data, headers);
    }

    public NetworkResponse(byte[] data) {
        this(200, data, null);
    }
}
