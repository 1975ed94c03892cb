// Stand-in for the Volley library's Request class: own code, covering what this app uses.
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/** One HTTP request; subclasses turn the raw response into a T and hand it on. */
public abstract class Request<T> {

    /** HTTP methods, as int codes. */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private static final String PARAMS_ENCODING = "UTF-8";

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** Extra request headers; none by default. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** Form parameters sent as the body of a POST or PUT; none by default. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    /** Content type of the body built from {@link #getParams()}. */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + PARAMS_ENCODING;
    }

    /** {@link #getParams()} form-urlencoded in UTF-8 (a null value as empty), or null when there are no params. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), PARAMS_ENCODING))
                        .append('=')
                        .append(URLEncoder.encode(value, PARAMS_ENCODING));
            }
            return sb.toString().getBytes(PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** Called on a background thread with a 2xx response. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Called on the main thread with a successfully parsed result. */
    protected abstract void deliverResponse(T response);

    /** Called on the main thread when the request failed. */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
