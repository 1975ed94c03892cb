// Stand-in for the Volley library's HttpHeaderParser class: own code, covering what this app uses.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;

import java.util.Map;

/** Helpers for reading response headers. */
public class HttpHeaderParser {

    private static final String DEFAULT_CHARSET = "UTF-8";

    private HttpHeaderParser() {
    }

    /** Charset parameter of the Content-Type header (name matched case-insensitively), else UTF-8. */
    public static String parseCharset(Map<String, String> headers) {
        if (headers == null) {
            return DEFAULT_CHARSET;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() == null || e.getValue() == null
                    || !"Content-Type".equalsIgnoreCase(e.getKey())) {
                continue;
            }
            String[] parts = e.getValue().split(";");
            for (int i = 1; i < parts.length; i++) {
                String[] pair = parts[i].trim().split("=", 2);
                if (pair.length == 2 && "charset".equalsIgnoreCase(pair[0].trim())) {
                    String charset = pair[1].trim();
                    if (charset.length() >= 2 && charset.startsWith("\"") && charset.endsWith("\"")) {
                        charset = charset.substring(1, charset.length() - 1);
                    }
                    if (charset.length() > 0) {
                        return charset;
                    }
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    /** No cache is kept: this just hands back the response headers. */
    public static Map<String, String> parseCacheHeaders(NetworkResponse response) {
        return response.headers;
    }
}
