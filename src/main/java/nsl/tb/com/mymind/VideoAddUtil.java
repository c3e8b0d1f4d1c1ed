/*
 * Plays a rewarded video ad and, when the user earns the reward, credits points on the server.
 * Creating the object starts everything: it shows a progress dialog, registers itself as the ad
 * listener and starts loading the ad. The ad callbacks close the dialog and then either show the
 * ad or show a failure notice. onRewarded posts the points through Controller, and the response
 * stores the server's points value in shared preferences.
 */
package nsl.tb.com.mymind;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.JsonElement;

import nsl.tb.com.mymind.rest.AsyncTaskCompleteListener;
import nsl.tb.com.mymind.rest.Controller;
import nsl.tb.com.mymind.util.CommonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class VideoAddUtil implements RewardedVideoAdListener, AsyncTaskCompleteListener<String> {
    private Context context;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Shown from construction until the ad either loads or fails; both of those callbacks cancel
     * it.
     */
    private final ProgressDialog progressDialog;
    private int userId;
    /**
     * Request code for the add-points call; the response handler acts only when fromCalling
     * matches it.
     */
    private static final int ADD_POINTS = 1;


    public VideoAddUtil(Context context, int userId) {
        this.context = context;
        this.userId = userId;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading your video. Please wait...");
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // The ad unit id comes from the string resource video_add_screen. Because this object is
        // the listener, the load result arrives in onRewardedVideoAdLoaded or
        // onRewardedVideoAdFailedToLoad.
        mRewardedVideoAd.loadAd(context.getResources().getString(R.string.video_add_screen), new AdRequest.Builder().build());
        progressDialog.show();


    }

    @Override
    public void onRewardedVideoAdLoaded() {
        progressDialog.cancel();
        // The ad is shown only if the SDK reports it as loaded.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();

        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The reward is a fixed grant: the body is {"user_id": userId, "points": "10"}, with the
        // points value sent as a string.
        try {
            Controller controller = new Controller(context);
            JSONObject details = new JSONObject();
            details.put("user_id", userId);
            details.put("points", "10");
            Call<JsonElement> call = controller.getGerritAPI().addPoints(RequestBody.create(MediaType.parse("application/json"), details.toString()));
            controller.start(call, this, ADD_POINTS, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        progressDialog.cancel();
        // The dialog is cancelled first so the failure notice is not hidden behind it.
        CommonUtil.showOkDialog(context, "Notice", "Loading ads failed Please try again..");
    }

    @Override
    public void onTaskComplete(String result, int fromCalling) {

    }

    @Override
    public void onTaskComplete(String result, int fromCalling, int status) {
        if (fromCalling == ADD_POINTS) {
            // A status of -1 means result is the server's JSON to parse; any other status shows
            // result directly.
            if (status == -1) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 200) {
                        // The server's returned points value overwrites the stored "points" entry
                        // as a long; commit writes it synchronously before returning.
                        CommonUtil.getSharedPref(context).edit().putLong("points", jsonObject.getLong("points")).commit();
                    } else
                        CommonUtil.showOkDialog(context, "", jsonObject.getString("Message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtil.showOkDialog(context, "", result);
            }
        }
    }
}
