/*
 * Sends Retrofit calls to the lottery service and reports each outcome to one listener as text.
 * The constructor builds a lenient Gson, an OkHttp client with two-minute timeouts and the
 * GerritAPI proxy. Callers get a Call from getGerritAPI() and pass it to start(), which enqueues
 * it with this object as the callback. Success hands the body's JSON text to the listener with
 * status -1. Any failure or non-2xx reply hands over a fixed message with status 0.
 */
package nsl.tb.com.mymind.rest;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.concurrent.TimeUnit;

import nsl.tb.com.mymind.util.CommonUtil;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Controller implements Callback<JsonElement> {

    static final String BASE_URL = "https://lottery.example/";
    private ProgressDialog progressDialog;
    private Context context;

    private GerritAPI gerritAPI;
    private Gson gson;
    private Retrofit retrofit;
    private AsyncTaskCompleteListener<String> listener;
    private int fromCalling;


    public Controller(Context context) {
        this.context = context;

        // Lenient parsing lets Gson accept slightly malformed JSON instead of failing in the
        // converter.
        gson = new GsonBuilder()
                .setLenient()
                .create();

        OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(2, TimeUnit.MINUTES) // connect timeout
                .readTimeout(2, TimeUnit.MINUTES)    // socket timeout
                .writeTimeout(2, TimeUnit.MINUTES)
                .build();


        retrofit = new Retrofit.
                Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        gerritAPI = retrofit.create(GerritAPI.class);

        // The user cannot dismiss the dialog, so it stays until onResponse or onFailure cancels
        // it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait..."); // Setting Message
        progressDialog.setCancelable(false); // Progress Dialog Cancel
        // Able or Not
    }

    public GerritAPI getGerritAPI() {
        return gerritAPI;
    }

    public void start(Call<JsonElement> call, AsyncTaskCompleteListener<String> listener, int fromCalling, boolean isShowLoading) {
        if (CommonUtil.isNetworkAvailable(context)) {
            // These are stored on the instance, not per call, so a later start replaces them for
            // any reply still pending.
            this.listener = listener;
            this.fromCalling = fromCalling;
            if (isShowLoading)
                progressDialog.show();
            call.enqueue(Controller.this);
        } else {
            // When offline, the call is never enqueued and the listener is never invoked; only the
            // dialog tells the user.
            CommonUtil.showOkDialog(context, "", "You are not connected to the network. Please try later");
        }
    }


    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        progressDialog.cancel();
        if (response.isSuccessful()) {
            // request successful (2xx status code)
            Log.d("tash", response.body().toString());
            listener.onTaskComplete(response.body().toString(), fromCalling, -1);
        } else {
            // Non-2xx replies join the failure path, so the listener gets the same text and status
            // 0 for HTTP errors and for network errors.
            onFailure(call, new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        progressDialog.cancel();
        String message = "Unable to connect to the server. Please try later.";
        listener.onTaskComplete(message, fromCalling, 0);
    }
}
