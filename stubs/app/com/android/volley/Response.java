// Stand-in for the Volley library's Response class: own code, covering what this app uses.
package com.android.volley;

import com.android.volley.error.VolleyError;

import java.util.Map;

/** Outcome of parsing a response: either a result or an error. */
public class Response<T> {

    /** Receives a successfully parsed result. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Receives a failure. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** Parsed result; null on error. */
    public final T result;
    /** The failure; null on success. */
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    /** No cache is kept, so the cache headers are not used. */
    public static <T> Response<T> success(T result, Map<String, String> cacheHeaders) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
