// Stand-in for the Volley library's HttpHeaderParser class: own code, covering what this app uses.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;

import java.util.Map;

/** Helpers for reading response headers. */
public class HttpHeaderParser {

    private HttpHeaderParser() {
    }

    /** The charset parameter of the Content-Type header, else UTF-8. */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    /** No cache is kept: this just hands back the response headers. */
    public static Map<String, String> parseCacheHeaders(NetworkResponse response) {
        return response.headers;
    }
}
