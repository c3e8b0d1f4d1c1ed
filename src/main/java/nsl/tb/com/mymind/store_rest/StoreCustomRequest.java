/*
 * Volley request that sends a map of parameters and returns the reply body as a string. getParams,
 * getHeaders and getBody decide what goes out, and they use the plain parameter map while entity
 * is null. parseNetworkResponse decodes the bytes and may cache the headers under TAG.
 * deliverResponse and deliverError then hand the outcome to the listeners given at construction,
 * which StoreCall supplies as itself.
 */
package nsl.tb.com.mymind.store_rest;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import nsl.tb.com.mymind.rest.App;

import org.apache.http.HttpEntity;

/**
 * Make an HTTP request whose response body is delivered as a string.
 */
public class StoreCustomRequest extends Request<String> {

    private Response.Listener<String> listener;
    private Map<String, String> params;
    private Map<String, String> header;
    private Response.ErrorListener errorListener;
    String jsonString;
    String TAG;
    private Context cont;

    HttpEntity entity;

    public StoreCustomRequest(int method, String url,
                              HashMap<String, String> headers, HashMap<String, String> params,
                              Response.Listener<String> responseListener,
                              Response.ErrorListener errorListener, String TAG, Context context) {
        super(method, url, errorListener);

        this.listener = responseListener;
        this.errorListener = errorListener;
        this.params = params;
        this.header = headers;
        this.TAG = TAG;
        this.cont = context;
    }


    @Override
    public String getBodyContentType() {
        // With no entity, the base content type applies, which in Volley is form-urlencoded with
        // the parameter encoding.
        return entity == null ? super.getBodyContentType() : entity
                .getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (entity == null) {
            // The base getBody form-encodes getParams(), so with a null entity the params map
            // becomes the body; null or empty params give no body.
            return super.getBody();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);

        } catch (IOException e) {
            // A write failure is only logged, and whatever bytes were written so far are still
            // sent.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return entity == null ? params : super.getParams();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        Response<String> parsed;
        try {
            // parseCharset reads the charset from the Content-Type header and falls back to
            // ISO-8859-1 when none is given.
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            {
                Cache.Entry entry = HttpHeaderParser
                        .parseCacheHeaders(response);
                // The entry is stored under TAG rather than the URL, so requests that share a TAG
                // overwrite each other's entry.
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
            // The default map is created once and kept in the field, so later calls return that
            // same map.
            header = new HashMap<>();

            this.header.put("Content-Type", "application/x-www-form-urlencoded");
        }
        return header;
    }


    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }
}
