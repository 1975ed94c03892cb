/*
 * Defines a Volley request whose response is parsed into a JSONArray, adding device-identifying
 * headers and form parameters to each call. A timestamp taken once in the constructor is sent both
 * in the computed "nuuts" header and in the "time" parameter. When the response arrives, a purely
 * numeric body is wrapped into a one-element error array, any other body is parsed as a JSON
 * array, and the result is handed to the listener on delivery.
 */
package mn.btgt.navigator.library;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<JSONArray> {
    private Map<String, String> params;
    private Response.Listener<JSONArray> listener;
    /**
     * The timestamp is captured once per request, so the header secret and the form parameter
     * always agree, even if Volley retries the request later.
     */
    private String time;
    private final String mMimeType;
    private final byte[] mMultipartBody;
    private String imei;
    private String androidId;
    public CustomRequest(
            int method,
            String url,
            String imei,
            String androidId,
            Map<String, String> params,
            Response.Listener<JSONArray> reponseListener,
            Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        listener = reponseListener;
        this.params = params;
        time = String.valueOf(System.currentTimeMillis());
        mMimeType = "application/json; charset=utf-8";
        mMultipartBody = new byte[0];
        this.imei = imei;
        this.androidId = androidId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("app", "navigator");
        headers.put("appV", StaticLib.appV);
        headers.put("Imei", imei);
        headers.put("AndroidId", androidId);
        // The secret is derived from the imei and the construction-time timestamp, so it changes
        // with every new request object.
        headers.put("nuuts",StaticLib.getSecretCode(imei,time));
        return headers;
    }
    @Override
    protected Map<String, String> getParams() throws AuthFailureError{
        params.put("imei", imei);
        params.put("androidid", androidId);
        params.put("time", time);
        Log.d("request Get getParams",params.toString());
        return params;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the raw bytes using the charset named in the response headers, or Volley's
            // default charset if none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONArray js;
            Log.e("resonse is Numbering","response : " + jsonString);
            // A purely numeric body is an error code from the server
            if(StaticLib.isNumeric(jsonString)){
                // For example, a body of "3" becomes [{"success":0,"error":3}], so listeners
                // always receive an array and can test "success" instead of handling a bare
                // number.
                js = new JSONArray();
                JSONObject jObj = new JSONObject();
                jObj.put("success", 0);
                jObj.put("error", Integer.parseInt(jsonString));
                js.put(jObj);
                Log.e("resonse is JSONobject","response : " + js.toString());
            }else {
                // A body that is valid JSON but not an array, such as a single object, throws
                // JSONException and is reported as a ParseError.
                js = new JSONArray(jsonString);
            }
            return Response.success(js, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * @param response Response from the server
     **/
    @Override
    protected void deliverResponse(JSONArray response) {
        Log.d("deliverResponse",response.toString());
        // The listener is called without a null check, so the request must be built with a
        // non-null response listener.
        listener.onResponse(response);
    }

}
