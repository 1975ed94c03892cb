// Stand-in for the Volley library's RequestQueue class: own code, covering what this app uses.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs each added request at once with HttpURLConnection on its own daemon thread and delivers the
 * outcome on the main thread. No cache, no retries.
 */
public class RequestQueue {

    /**
     * Ten seconds for both connect and read, with one attempt only; Volley's default retry policy
     * uses 2500 ms and retries once.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The request starts at once on a new thread. In Volley, a queue runs requests only after
     * start(), on its dispatcher threads, and may answer from its cache.
     */
    public <T> Request<T> add(final Request<T> request) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        }, "volley-request");
        worker.setDaemon(true);
        worker.start();
        return request;
    }

    private <T> void execute(final Request<T> request) {
        Response<T> response;
        try {
            NetworkResponse networkResponse = perform(request);
            if (networkResponse.statusCode >= 200 && networkResponse.statusCode < 300) {
                response = request.parseNetworkResponse(networkResponse);
            } else {
                response = Response.error(new VolleyError(networkResponse));
            }
        } catch (VolleyError e) {
            response = Response.error(e);
        } catch (IOException e) {
            response = Response.error(new VolleyError(e));
        } catch (RuntimeException e) {
            // e.g. a subclass's getParams() failing: report it rather than lose the request
            response = Response.error(new VolleyError(e));
        }
        final Response<T> outcome = response;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (outcome.isSuccess()) {
                    request.deliverResponse(outcome.result);
                } else {
                    request.deliverError(outcome.error);
                }
            }
        });
    }

    private static NetworkResponse perform(Request<?> request) throws IOException, AuthFailureError {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            boolean post = request.getMethod() == Request.Method.POST;
            conn.setRequestMethod(post ? "POST" : "GET");

            boolean hasContentType = false;
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    if (e.getKey() == null || e.getValue() == null) {
                        continue;
                    }
                    conn.setRequestProperty(e.getKey(), e.getValue());
                    if ("Content-Type".equalsIgnoreCase(e.getKey())) {
                        hasContentType = true;
                    }
                }
            }

            if (post) {
                byte[] body = request.getBody();
                if (body != null) {
                    if (!hasContentType) {
                        conn.setRequestProperty("Content-Type", request.getBodyContentType());
                    }
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                }
            }

            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = readAll(in);

            Map<String, String> responseHeaders =
                    new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            // By index, in the order received, so a repeated header keeps its first value;
            // index 0 is the status line, which has a null key.
            for (int i = 0; ; i++) {
                String key = conn.getHeaderFieldKey(i);
                String value = conn.getHeaderField(i);
                if (key == null && value == null) {
                    break;
                }
                if (key != null && value != null && !responseHeaders.containsKey(key)) {
                    responseHeaders.put(key, value);
                }
            }
            return new NetworkResponse(status, data, responseHeaders);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }
}
