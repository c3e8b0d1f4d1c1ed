/*
 * Issues Volley requests and forwards the reply text to an AsyncTaskCompleteListener, tagged with
 * the caller's fromCalling code. Each constructor checks connectivity first. When online, it
 * stores its arguments and queues either a form-style GET through StoreCustomRequest or a POST of
 * a JSON string through StoreJsonService. When offline, it calls onErrorResponse itself so the
 * listener still gets a reply. As the Volley response and error listener, this object passes
 * success text through unchanged and turns any error into a fixed JSON string with status 0.
 */
package nsl.tb.com.mymind.store_rest;

import android.app.Dialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import nsl.tb.com.mymind.rest.App;
import nsl.tb.com.mymind.rest.AsyncTaskCompleteListener;
import nsl.tb.com.mymind.util.CommonUtil;

public class StoreCall implements Response.Listener<String>, Response.ErrorListener {
    Context context;
    String SERVICE_URL;
    String GET_URL;
    HashMap<String, String> params;
    String TAG;
    Dialog pDialog;

    AsyncTaskCompleteListener<String> listener;
    int fromCalling;
    int method;
    /**
     * This is the initial per-attempt timeout in milliseconds: 1,000,000 ms is about 16.7 minutes.
     */
    final int MY_SOCKET_TIMEOUT_MS = 1000000;
    boolean isLoading = true;
    private String message = "Please wait...";


    public StoreCall(Context context) {
    }

    /* set params*/
    public StoreCall(String Url,
                     Context context, HashMap<String, String> params,
                     AsyncTaskCompleteListener<String> listener,
                     int fromCalling, boolean isLoading,
                     HashMap<String,String> header) {
        // The network check runs only once, at construction; a connection lost after queuing shows
        // up later through onErrorResponse.
        if (CommonUtil.isNetworkAvailable(context)) {
            this.SERVICE_URL = Url;
            this.method = Request.Method.GET;
            this.context = context;
            this.params = params;
            this.TAG = TAG;
            this.listener = listener;
            this.fromCalling = fromCalling;
            this.isLoading = isLoading;
            makeHeaderCall(isLoading,header);
        } else {
            // The listener and fromCalling must be set before onErrorResponse, which dereferences
            // listener; the reply is delivered synchronously inside the constructor.
            setAsyncTaskCompleteListener(listener);
            setFromCalling(fromCalling);
            onErrorResponse(new NoConnectionError());
        }
    }

    /* set Json and url as params*/
    public StoreCall(String Url, Context context, String strJson,
                     AsyncTaskCompleteListener<String> listener,
                     int fromCalling, boolean isLoading, HashMap<String,String> headers) {
        if (CommonUtil.isNetworkAvailable(context)) {
            this.SERVICE_URL = Url;
            // This overload always uses POST, because the JSON string travels as the request body.
            this.method = Request.Method.POST;
            this.context = context;
            this.TAG = TAG;
            this.listener = listener;
            this.fromCalling = fromCalling;
            this.isLoading = isLoading;
            makeJsonHeaderCall(isLoading,headers,strJson);
        } else {
            setAsyncTaskCompleteListener(listener);
            setFromCalling(fromCalling);
            onErrorResponse(new NoConnectionError());
        }
    }

    public StoreCall(String Url, Context context, HashMap<String, String> params,
                     AsyncTaskCompleteListener<String> listener,
                     int fromCalling, boolean isLoading,
                     HashMap<String,String> headers,String message) {
        if (CommonUtil.isNetworkAvailable(context)) {
            // Only this overload sets message; the others keep the default text.
            this.message =  message;
            this.SERVICE_URL = Url;
            this.method = Request.Method.GET;
            this.context = context;
            this.params = params;
            this.TAG = TAG;
            this.listener = listener;
            this.fromCalling = fromCalling;
            this.isLoading = isLoading;
            makeHeaderCall(isLoading,headers);
        } else {
            setAsyncTaskCompleteListener(listener);
            setFromCalling(fromCalling);
            onErrorResponse(new NoConnectionError());
        }
    }
    private void makeHeaderCall(boolean isLoading, HashMap<String,String> headers) {
        StoreCustomRequest request = new StoreCustomRequest(method, SERVICE_URL, headers,
                params, this, this,
                TAG, context);
        // One retry is allowed; with Volley's default backoff multiplier of 1, the second
        // attempt's timeout grows to 1,000,000 + 1,000,000 = 2,000,000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // TAG labels the request in the shared App queue; StoreCustomRequest also caches the
        // response headers under TAG when it is non-null.
        App.getInstance().addToRequestQueue(request, TAG);
    }
    private void makeJsonHeaderCall(boolean isLoading, HashMap<String,String> headers,String params) {
        StoreJsonService request = new StoreJsonService(method, SERVICE_URL, headers,
                params, this, this,
                TAG, context);
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(request, TAG);
    }

    public void setFromCalling(int fromCalling) {
        this.fromCalling = fromCalling;
    }

    public void setAsyncTaskCompleteListener(
            AsyncTaskCompleteListener<String> listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        if (pDialog != null)
            pDialog.dismiss();
        // Every kind of error, including the offline case, collapses into this one string, so
        // listeners check for status 0 to detect failure.
        String resultResponse = "{\"status\": 0,\"Message\": \"Network Error\"}";


        listener.onTaskComplete(resultResponse, fromCalling);
    }

    @Override
    public void onResponse(String result) {
        if (pDialog != null)
            pDialog.dismiss();
        // Server text is forwarded unparsed, and only the two-argument callback is used, so the
        // status overload is never reached from here.
        listener.onTaskComplete(result,
                fromCalling);
    }

}
