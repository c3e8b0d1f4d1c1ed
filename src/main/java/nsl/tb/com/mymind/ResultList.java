/*
 * Lists lottery results for one chosen day, starting with today. onCreate shows today's date,
 * posts {"user_id", "date"} through Controller's getResult call and loads a banner ad. The
 * calendar icon opens a DatePickerDialog whose onDateSet shows the picked date and sends the same
 * request again. Every reply with status 200 replaces the list with a fresh ResultAdapter built
 * from its "lottery" array. The one simpleDateFormat is used for both the label and the request,
 * so the two carry the same dd-MM-yyyy text.
 */
package nsl.tb.com.mymind;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import nsl.tb.com.mymind.adapter.ResultAdapter;
import nsl.tb.com.mymind.model.Lottery;
import nsl.tb.com.mymind.model.User;
import nsl.tb.com.mymind.rest.AsyncTaskCompleteListener;
import nsl.tb.com.mymind.rest.Controller;
import nsl.tb.com.mymind.util.CommonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ResultList extends AppCompatActivity implements View.OnClickListener, AsyncTaskCompleteListener<String>, DatePickerDialog.OnDateSetListener {
    /**
     * Request code passed to Controller.start for both the first load and each picked date.
     */
    private static final int RESULT = 1;
    /**
     * One pattern serves the date label and the "date" request field, so the server receives
     * exactly the text shown.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    private RecyclerView rec_results;
    private User user;
    private TextView tv_date;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tv_date = findViewById(R.id.tv_date);
        rec_results = findViewById(R.id.rec_results);
        rec_results.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_cal).setOnClickListener(this);
        // An empty JSON object is the fallback, so a User is built even when no user is stored.
        user = new Gson().fromJson(CommonUtil.getSharedPref(this).getString("user", "{}"), User.class);


        // Today's date is shown before the first request so the label matches what is fetched.
        tv_date.setText(simpleDateFormat.format(Calendar.getInstance().getTime()));
        try {
            Controller controller = new Controller(this);
            JSONObject details = new JSONObject();
            details.put("user_id", user.getId());
            details.put("date", simpleDateFormat.format(Calendar.getInstance().getTime()));
            Call<JsonElement> call = controller.getGerritAPI().getResult(RequestBody.create(MediaType.parse("application/json"), details.toString()));
            controller.start(call, this, RESULT, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The ads SDK is initialised before the banner below requests its ad.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        AdView mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.iv_back:
                super.onBackPressed();


                break;
            case R.id.iv_cal:
                // The picker opens on today's date each time, not on the date last chosen.
                Calendar myCalendar = Calendar.getInstance();
                DatePickerDialog date = new DatePickerDialog(this, this, myCalendar.get(Calendar.YEAR), myCalendar
                        .get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                date.show();
                break;
        }
    }

    @Override
    public void onTaskComplete(String result, int fromCalling) {

    }

    @Override
    public void onTaskComplete(String result, int fromCalling, int status) {

        // Only status -1 leads to parsing the result as JSON; any other status shows the result
        // text itself in a dialog.
        if (status == -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 200) {

                    // The TypeToken keeps the list's element type at runtime so Gson builds
                    // Lottery objects rather than untyped maps.
                    Type type = new TypeToken<ArrayList<Lottery>>() {
                    }.getType();
                    // A reply without a "lottery" array throws JSONException, which is only
                    // printed and leaves the previous list on screen.
                    ArrayList<Lottery> lotteries = new Gson().fromJson(jsonObject.getJSONArray("lottery").toString(), type);
                    rec_results.setAdapter(new ResultAdapter(this, lotteries));

                } else {
                    // Non-200 replies show the server's "Message" field.
                    CommonUtil.showOkDialog(this, "", jsonObject.getString("Message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CommonUtil.showOkDialog(this, "", result);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Starts from the current moment and replaces only day, year and month; the time of day
        // does not reach the dd-MM-yyyy output. DatePicker months are zero-based like
        // Calendar.MONTH, so month is set without adjustment.
        Calendar cale = Calendar.getInstance();
        cale.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cale.set(Calendar.YEAR, year);
        cale.set(Calendar.MONTH, month);

        // The label is updated before the request, so it shows the picked date even if the request
        // fails.
        tv_date.setText(simpleDateFormat.format(cale.getTime()));
        try {
            Controller controller = new Controller(this);
            JSONObject details = new JSONObject();
            details.put("user_id", user.getId());
            details.put("date", simpleDateFormat.format(cale.getTime()));
            Call<JsonElement> call = controller.getGerritAPI().getResult(RequestBody.create(MediaType.parse("application/json"), details.toString()));
            controller.start(call, this, RESULT, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
