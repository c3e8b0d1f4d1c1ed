/*
 * Volley request that posts a JSON string as its body and returns the reply as a string.
 * JsonRequest supplies the body bytes and its JSON content type. This class adds optional headers,
 * decodes the reply with the charset from the headers, may cache the headers under TAG, and passes
 * results to the listeners that StoreCall provides.
 */
package nsl.tb.com.mymind.store_rest;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import nsl.tb.com.mymind.rest.App;

import org.apache.http.HttpEntity;

/**
 * Make an HTTP request with a JSON body; the response body is delivered as a string.
 */
public class StoreJsonService extends JsonRequest<String> {

    private Response.Listener<String> listener;
    private Response.ErrorListener errorListener;
    String jsonString;
    String TAG;
    private Map<String, String> header;
    private Map<String, String> params;
    private Context cont;

    HttpEntity entity;

    public StoreJsonService(int method, String url,
                            HashMap<String, String> headers,  String jsonBody,
                            Response.Listener<String> listener,
                            Response.ErrorListener errorListener, String TAG, Context context) {
        // JsonRequest keeps jsonBody and encodes it as UTF-8 in getBody; a null body sends no
        // bytes.
        super(method, url, jsonBody, listener, errorListener);
        this.listener = listener;
        this.errorListener = errorListener;
        this.header = headers;
        this.TAG = TAG;
        this.cont = context;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        Response<String> parsed;
        try {
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            {
                Cache.Entry entry = HttpHeaderParser
                        .parseCacheHeaders(response);
                // As in StoreCustomRequest, the entry is keyed by TAG and is stored only when TAG
                // is set and the response headers allow caching.
                if (TAG != null && entry != null)
                    App.getInstance().getRequestQueue().getCache()
                            .put(TAG, entry);
                parsed = Response.success(jsonString, entry);
            }
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        }
        return parsed;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (header == null) {
            // A caller-supplied map is returned as given with nothing added; only a null map gets
            // this default.
            header = new HashMap<>();

            this.header.put("Content-Type",
                    "application/x-www-form-urlencoded");
        }
        return header;
    }


    @Override
    protected void deliverResponse(String response) {
        // This runs on Volley's delivery thread, which is the main thread by default, so the
        // listener may update views.
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }
}
