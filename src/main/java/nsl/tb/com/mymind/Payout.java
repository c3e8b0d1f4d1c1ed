/*
 * Shows the signed-in user's payout list and a banner ad. onCreate reads the user from shared
 * preferences, posts {"user_id": id} through Controller's getPayout call and sets up the ad. The
 * list stays empty until onTaskComplete receives the reply for the PAYOUT code and installs a
 * PayoutAdapter built from it. The back button returns to the previous screen.
 */
package nsl.tb.com.mymind;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import nsl.tb.com.mymind.adapter.PayoutAdapter;
import nsl.tb.com.mymind.model.PayoutDto;
import nsl.tb.com.mymind.model.User;
import nsl.tb.com.mymind.rest.AsyncTaskCompleteListener;
import nsl.tb.com.mymind.rest.Controller;
import nsl.tb.com.mymind.util.CommonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class Payout extends AppCompatActivity implements View.OnClickListener, AsyncTaskCompleteListener<String> {
    /**
     * Request code passed to Controller.start and returned as fromCalling.
     */
    private static final int PAYOUT = 0x01;
    RecyclerView rec_payout;
    private User user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        rec_payout = findViewById(R.id.rec_payout);
        rec_payout.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.btn_back).setOnClickListener(this);
        // An empty JSON object is the fallback, so a User is built even when no user is stored.
        user = new Gson().fromJson(CommonUtil.getSharedPref(this).getString("user", "{}"), User.class);

        try {
            Controller controller = new Controller(this);
            JSONObject details = new JSONObject();
            details.put("user_id", user.getId());
            Call<JsonElement> call = controller.getGerritAPI().getPayout(RequestBody.create(MediaType.parse("application/json"), details.toString()));
            controller.start(call, this, PAYOUT, true);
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
            case R.id.btn_back:
                super.onBackPressed();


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
                    // PayoutDto objects rather than untyped maps.
                    Type type = new TypeToken<ArrayList<PayoutDto>>() {
                    }.getType();
                    // The "payouts" array is turned back into text for Gson; a reply without that
                    // key throws JSONException, which is only printed and leaves the list empty.
                    ArrayList<PayoutDto> payouts = new Gson().fromJson(jsonObject.getJSONArray("payouts").toString(), type);
                    rec_payout.setAdapter(new PayoutAdapter(this, payouts));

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
}
