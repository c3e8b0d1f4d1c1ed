/*
 * Stores itself in a static field on creation and builds one Volley request queue lazily, so every
 * request goes through that single queue with a tag.
 */
package nsl.tb.com.mymind.rest;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue.
 */
public class App extends Application {

    private static final String TAG = App.class.getSimpleName();
    private static App instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null until the application's onCreate has run.
        instance = this;
    }

    public static synchronized App getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is made on first use from the application context, so it is not tied to
            // any one activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag falls back to the class name, so every queued request has a tag it
        // can be cancelled by.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }
}
