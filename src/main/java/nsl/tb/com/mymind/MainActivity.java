/*
 * Runs the dashboard of a number-points game. It restores the signed-in user from shared
 * preferences and asks a web service for the dashboard: points, next and previous results, and
 * draw times. It then counts down to the next draw. Every network reply arrives in onTaskComplete,
 * told apart by the request code DASHBOARD or SAVE_TICKET. When the countdown ends, startTicking
 * polls the dashboard every 20 seconds in five-minute windows for as long as tv_win is empty, so
 * tv_win's text is shared state meaning a result or marker is on screen. Submitting reads twenty
 * entry rows, posts them and mirrors the new points into the "points" preference, which onResume
 * reads back.
 */
package nsl.tb.com.mymind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import nsl.tb.com.mymind.fragment.FragmentDouble;
import nsl.tb.com.mymind.fragment.PlaceholderFragment;
import nsl.tb.com.mymind.model.User;
import nsl.tb.com.mymind.rest.AsyncTaskCompleteListener;
import nsl.tb.com.mymind.rest.Controller;
import nsl.tb.com.mymind.store_rest.StoreCall;
import nsl.tb.com.mymind.util.CommonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Acts as the click listener for every button and as the callback for both StoreCall and
 * Controller replies, so one onClick and two onTaskComplete methods route all behaviour.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, AsyncTaskCompleteListener<String> {


    /**
     * Request codes passed to Controller and StoreCall and handed back as fromCalling, so
     * onTaskComplete can tell a ticket save from a dashboard reply.
     */
    private static final int SAVE_TICKET = 1;
    private static final int DASHBOARD = 2;
    private TextView tv_points;
    private TextView tv_win;
    private TextView tv_next, tv_next_dr, tv_current_time;
    /**
     * Parsed from the "user" preference in onCreate; its points are overwritten from every
     * dashboard or save reply and from the "points" preference in onResume.
     */
    private User user;
    /**
     * countDownTimer counts down to the next draw at one-second steps; tickingTimer drives the
     * polling windows. Each is cancelled before being replaced and again in onDestroy.
     */
    private CountDownTimer countDownTimer, tickingTimer;
    /**
     * Last "nextLoterry" string seen from the server, in dd-MM-yyyy HH:mm:ss form; null until the
     * first dashboard reply. It decides when the time labels are reformatted and is stored as
     * "issubmitted" after a successful save.
     */
    private String nextDraw;
    /**
     * Parses server draw times ("nextLoterry", "prev_time"), which use day-month-year order,
     * unlike "curr_time", which is parsed with a local year-first formatter.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    /**
     * Display format for the current and previous-draw labels: day, short month name, then 12-hour
     * time with an AM/PM marker.
     */
    private SimpleDateFormat toDateFormat = new SimpleDateFormat("dd MMM hh:mm a");
    private TextView seconds, mins, hrs, days, sep1, sep2, sep3, tv_win_time;
    private LinearLayout nextLayout;
    private LinearLayout lldays, llseconds, llhrs, llmins;
    /**
     * Built once in onCreate and shown only from the two-argument onTaskComplete, when a previous
     * result exists but the user did not play.
     */
    private Dialog simpleDialog;
    /**
     * Each container holds rows at child indexes 1 to 10, each with an EditText at child index 1;
     * child 0 is always skipped. Row i stands for number i - 1.
     */
    private LinearLayout ll_a, ll_b;
    private ProgressBar pg_progress;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.btn_result).setOnClickListener(this);
        findViewById(R.id.btn_double).setOnClickListener(this);
        findViewById(R.id.btn_payout).setOnClickListener(this);
        findViewById(R.id.btn_ticket).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        tv_win_time = findViewById(R.id.tv_win_time);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

        ll_a = findViewById(R.id.ll_a);
        ll_b = findViewById(R.id.ll_b);
        pg_progress = findViewById(R.id.pg_progress);
        tv_points = findViewById(R.id.tv_points);
        tv_win = findViewById(R.id.tv_win);
        tv_next = findViewById(R.id.tv_next);
        nextLayout = findViewById(R.id.ll_next);
        tv_next_dr = findViewById(R.id.tv_next_dr);

        // A missing preference falls back to "{}", which Gson turns into a User with default field
        // values rather than null, so the later user.getId() calls have an object to call on.
        user = new Gson().fromJson(CommonUtil.getSharedPref(this).getString("user", "{}"), User.class);
        days = findViewById(R.id.tv_day);
        mins = findViewById(R.id.tv_minutes);
        hrs = findViewById(R.id.tv_hrs);
        seconds = findViewById(R.id.tv_seconds);
        tv_current_time = findViewById(R.id.tv_current_time);

        sep1 = findViewById(R.id.tv_sep1);
        sep2 = findViewById(R.id.tv_sep2);
        sep3 = findViewById(R.id.tv_sep3);

        lldays = findViewById(R.id.ll_days);
        llmins = findViewById(R.id.ll_minutes);
        llhrs = findViewById(R.id.ll_hours);
        llseconds = findViewById(R.id.ll_seconds);
        tv_win_time = findViewById(R.id.tv_win_time);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");


        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Look up the AdView as a resource and load a request.
        AdView adView = this.findViewById(R.id.ad_view);
        // Builds a default request and loads it into the banner AdView from the layout; the
        // listener below only overrides callbacks with empty bodies.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });


        // Prepared here but not shown; keeping one instance lets the dashboard handler check
        // isShowing() and avoid stacking copies of the message.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("आपने प्वाइंट नहीं खेले हैं तो आप परिणाम नहीं देख सकते हैं।अगले परिणाम को देखने के लिए आपको प्वाइंट खेलना होगा।प्वाइंट प्राप्त करने के लिए ऑफ़र बटन पर क्लिक करें और वीडियो देखें। आपको प्रत्येक क्लिक के लिए 10 प्वाइंट मिलेंगे");
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        simpleDialog = builder.create();

        // Registered after the dialog is built. refreshData then sends the first dashboard
        // request, whose reply comes back through onTaskComplete.
        findViewById(R.id.btn_earn).setOnClickListener(this);
        refreshData();


    }

    /**
     * Sends a dashboard request whose JSON body holds user_id and the app's versionName. The
     * headers carry the action name and the same version as VER_NUM. StoreCall receives this
     * activity as listener with the DASHBOARD code, so the reply is handled by onTaskComplete.
     */
    public void refreshData() {
        try {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", user.getId());
                jsonObject.put("version", version);
                HashMap<String, String> header = new HashMap<>();
                header.put("Auth-Token", "AUTH-TOKEN-PLACEHOLDER");
                header.put("Action", "dashboard");
                header.put("Content-Type", "application/json");
                header.put("VER_NUM", version);

                new StoreCall("https://service.example/webservices", MainActivity.this, jsonObject.toString(), MainActivity.this, DASHBOARD, true, header);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, no request is sent and the screen keeps its last
                // values.
                e.printStackTrace();
            }


            // Hides the win label right away; the dashboard handlers make it visible again when
            // there is a result or an "x" to show.
            tv_win.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Splits the remaining milliseconds into whole days, hours, minutes and seconds, subtracting
     * each unit before taking the next, and writes them into the countdown views. For example,
     * 90061000 ms gives 1 day (86400000), leaving 3661000 ms, which is 1 hour, then 1 minute and 1
     * second: the day box shows "1" and the rest "01". The StringBuilder is never appended, so the
     * returned text is always empty; the views are the real output.
     */
    public CharSequence getCountdownText(Context context, long timeRemaining) {
        StringBuilder countdownText = new StringBuilder();
        // Zero or negative input leaves every view as it was.
        if (timeRemaining > 0) {
            int days = (int) TimeUnit.MILLISECONDS.toDays(timeRemaining);
            timeRemaining -= TimeUnit.DAYS.toMillis(days);
            int hours = (int) TimeUnit.MILLISECONDS.toHours(timeRemaining);
            timeRemaining -= TimeUnit.HOURS.toMillis(hours);
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeRemaining);
            timeRemaining -= TimeUnit.MINUTES.toMillis(minutes);
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeRemaining);
            // The day box and its separator are hidden whenever fewer than 24 hours remain; hours,
            // minutes and seconds always show two digits, with "00" for zero.
            if (days > 0) {
                lldays.setVisibility(View.VISIBLE);
                sep1.setVisibility(View.VISIBLE);
                this.days.setText(String.valueOf(days));
            } else {
                lldays.setVisibility(View.GONE);
                sep1.setVisibility(View.GONE);
            }

            if (hours > 0) {
                hrs.setText(String.format("%02d", hours));
            } else {
                hrs.setText("00");
            }

            if (minutes > 0) {
                llmins.setVisibility(View.VISIBLE);
                mins.setText(String.format("%02d", minutes));
            } else {
                mins.setText("00");
            }

            if (seconds > 0) {
                this.seconds.setText(String.format("%02d", seconds));
            } else {
                this.seconds.setText("00");
            }

        }
        return countdownText.toString();
    }


    @Override
    public void onClick(View v) {
        // Every button, logout included, first needs a network connection; without one only the
        // notice dialog appears and nothing else runs.
        if (!CommonUtil.isNetworkAvailable(this)) {
            CommonUtil.showOkDialog(this, "", "You are not connected to the network. Please try later");
        } else {
            try {
                switch (v.getId()) {
                    case R.id.btn_clear:
                        clearData();
                        break;
                    case R.id.btn_earn:
                        // Asks for confirmation first; only the positive button hands the user id
                        // to VideoAddUtil.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("");
                        builder.setMessage("क्या आप 10 बोनस पॉइंट अर्जित करने के लिए वीडियो विज्ञापन देखना चाहते हैं?");
                        builder.setPositiveButton("हाँ",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        new VideoAddUtil(MainActivity.this, user.getId());
                                    }
                                });
                        builder.setNegativeButton("नहीं", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        break;
                    case R.id.btn_ticket:
                        Intent intent = new Intent(MainActivity.this, Tickets.class);
                        startActivity(intent);
                        break;

                    case R.id.btn_double:
                        intent = new Intent(MainActivity.this, DoubleActivity.class);
                        // nextDraw is still null if no dashboard reply has arrived yet, so
                        // DoubleActivity may receive a null draw time.
                        intent.putExtra("nextDraw", nextDraw);
                        intent.putExtra("points", user.getPoints());
                        startActivity(intent);
                        break;

                    case R.id.btn_result:
                        intent = new Intent(MainActivity.this, ResultList.class);
                        startActivity(intent);
                        break;
                    case R.id.btn_logout:
                        // Clearing the whole preference file removes the stored user, points and
                        // "issubmitted" together. finish() takes the dashboard off the back stack,
                        // so Back from the login screen does not return here.
                        CommonUtil.getSharedPref(this).edit().clear().commit();
                        intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.btn_payout:
                        intent = new Intent(MainActivity.this, Payout.class);
                        startActivity(intent);
                        break;

                    case R.id.btn_submit:
                        // pointsSum totals every entered value from both grids and is checked
                        // against the user's points before anything is sent.
                        int pointsSum = 0;
                        JSONArray jsonArrayFront = new JSONArray();
                        JSONArray jsonArrayBack = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        JSONObject mainObject = new JSONObject();
                        // Front rows add an entry whenever the field is non-empty, so an explicit
                        // "0" is still sent for the front grid. For example, "20" in row 3 adds
                        // {"number":2,"points":"20"} and raises pointsSum by 20.
                        for (int i = 1; i <= 10; i++) {
                            LinearLayout row = (LinearLayout) ll_a.getChildAt(i);
                            EditText et = (EditText) row.getChildAt(1);
                            if (et.getText().toString().length() != 0) {
                                JSONObject number = new JSONObject();
                                number.put("number", i - 1);
                                number.put("points", et.getText().toString());
                                pointsSum += Integer.parseInt(et.getText().toString());
                                jsonArrayFront.put(number);
                            }
                        }
                        for (int i = 1; i <= 10; i++) {
                            LinearLayout row = (LinearLayout) ll_b.getChildAt(i);
                            EditText et = (EditText) row.getChildAt(1);
                            // Back rows also skip a literal "0", so zero-point back entries are
                            // never sent.
                            if (et.getText().toString().length() != 0 && !et.getText().toString().equals("0")) {
                                JSONObject number = new JSONObject();
                                number.put("number", i - 1);
                                number.put("points", et.getText().toString());
                                jsonArrayBack.put(number);
                                pointsSum += Integer.parseInt(et.getText().toString());
                            }

                        }
                        // Final body:
                        // {"lottery_details":{"front":[...],"back":[...]},"user_id":id}, with
                        // points kept as the typed strings.
                        jsonObject.put("front", jsonArrayFront);
                        jsonObject.put("back", jsonArrayBack);
                        mainObject.put("lottery_details", jsonObject);
                        mainObject.put("user_id", user.getId());
                        // A zero total only prompts for numbers. A total above the balance shows
                        // the not-enough-points message without sending; for example, 60 points
                        // entered against a balance of 50 is refused locally. Only a total from 1
                        // up to the balance is posted.
                        if (pointsSum != 0)
                            if (pointsSum <= user.getPoints()) {
                                Controller controller = new Controller(this);
                                // The JSON text is posted as an application/json body. Starting it
                                // with SAVE_TICKET sends the reply to the non-dashboard branch of
                                // the three-argument onTaskComplete.
                                Call<JsonElement> call = controller.getGerritAPI().save_lottery_number(RequestBody.create(MediaType.parse("application/json"), mainObject.toString()));
                                controller.start(call, this, SAVE_TICKET, true);
                            } else {
                                CommonUtil.showOkDialog(this, "", "आपके पास पर्याप्त अंक नहीं हैं। अधिक अंक प्राप्त करने के लिए कृपया ऑफ़र पर क्लिक करें।");
                            }
                        else
                            CommonUtil.showOkDialog(this, "", "खेल खेलने के लिए कृपया कुछ नंबर दर्ज करें।");
                        break;
                    default:
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops their callbacks from updating views or sending polls after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (tickingTimer != null) {
            tickingTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads points from the preference (0 if absent), which the reply handlers keep current,
        // so the label is fresh when returning from another screen.
        if (user != null) {
            user.setPoints(CommonUtil.getSharedPref(this).getLong("points", 0));
            tv_points.setText("Points: " + user.getPoints());
        }
    }


    /**
     * Measures the time to the draw using the server's own "curr_time" rather than the device
     * clock. currentTime is parsed year-first and drawTime day-first with the field formatter.
     * With a current time of 10:00:00 and a draw at 10:15:30 on the same day, futureTime is 930000
     * ms and the display starts at 15:30. A draw already past gives a non-positive length, so the
     * timer ends almost at once and polling begins.
     */
    public void startCounter(String drawTime, String currentTime) {
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            cal.setTime(simpleDateFormat.parse(currentTime));
            long currentMillis = cal.getTimeInMillis();

            cal.setTime(this.simpleDateFormat.parse(drawTime));
            long futureTime = cal.getTimeInMillis() - currentMillis;
            // Only one countdown may run at a time
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Ticks every second only to refresh the countdown views; the text returned by
            // getCountdownText is discarded.
            countDownTimer = new CountDownTimer(futureTime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    getCountdownText(MainActivity.this, millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Emptying tv_win is what lets startTicking's polls run, since they fire only
                    // while the label has no text.
                    tv_win.setVisibility(View.GONE);
                    tv_win.setText("");
                    startTicking();

                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Opens a five-minute polling window with a tick every 20 seconds, about 15 ticks including
     * the one at start. Each tick sends a dashboard request only while tv_win is empty. Once a
     * reply writes a result, an "x" or the two-space marker, ticks stop sending, and the window is
     * not renewed.
     */
    public void startTicking() {
        try {
            long futureTime = 1000 * 60 * 5L;
            // Only one chain of polls may run at a time
            if (tickingTimer != null) {
                tickingTimer.cancel();
            }
            tickingTimer = new CountDownTimer(futureTime, 20000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    try {

                        if (tv_win.getText().toString().length() == 0) {
                            JSONObject jsonObject = new JSONObject();
                            // The poll body carries only user_id, while the version still goes in
                            // the VER_NUM header; replies go to the same DASHBOARD handler as
                            // refreshData.
                            jsonObject.put("user_id", user.getId());

                            HashMap<String, String> header = new HashMap<>();
                            header.put("Auth-Token", "AUTH-TOKEN-PLACEHOLDER");
                            header.put("Action", "dashboard");
                            header.put("Content-Type", "application/json");
                            header.put("VER_NUM", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

                            new StoreCall("https://service.example/webservices", MainActivity.this, jsonObject.toString(), MainActivity.this, DASHBOARD, true, header);


                        }
                    } catch (JSONException | PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    // Renews the window only while no result has been shown, so polling ends once
                    // tv_win gains any text.
                    if (tv_win.getText().toString().length() == 0)
                        startTicking();

                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Empties all twenty entry fields, using the same row and child indexes as the submit loop;
     * called by the clear button and after a successful save.
     */
    public void clearData() {
        for (int i = 1; i <= 10; i++) {
            LinearLayout row = (LinearLayout) ll_a.getChildAt(i);
            EditText et = (EditText) row.getChildAt(1);
            et.setText("");

        }
        for (int i = 1; i <= 10; i++) {
            LinearLayout row = (LinearLayout) ll_b.getChildAt(i);
            EditText et = (EditText) row.getChildAt(1);
            et.setText("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskComplete(String response, int fromCalling, int status) {
        if (fromCalling == DASHBOARD) {
            if (status == -1) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Dashboard points arrive as a string inside "data"; they are parsed,
                        // stored in the preference read by onResume, and shown.
                        user.setPoints(Integer.parseInt(data.getString("points")));
                        CommonUtil.getSharedPref(this).edit().putLong("points", user.getPoints()).commit();

                        tv_points.setText("Points: " + user.getPoints());
                        // A "next" value equal to the text "null" means no upcoming number is
                        // shown. A previous result is then considered only when "prev" is not "0",
                        // empty or "null".
                        if (data.getString("next").equals("null")) {
                            nextLayout.setVisibility(View.GONE);
                            if (!data.getString("prev").equals("0") && !data.getString("prev").equals("") && !data.getString("prev").equals("null")) {
                                tv_win.setVisibility(View.VISIBLE);
                                tv_win.setTextColor(Color.WHITE);

                                // The previous result is revealed only when the stored
                                // "issubmitted" draw string equals "prev_time", meaning the user
                                // saved a ticket for that draw. Otherwise tv_win is emptied, which
                                // keeps polling going.
                                if (CommonUtil.getSharedPref(this).getString("issubmitted", "").equals(data.getString("prev_time")))
                                    tv_win.setText(data.getString("prev"));
                                else
                                    tv_win.setText("");
                            }
                        } else {
                            // With an upcoming number present, tv_win gets a red "x"; being
                            // non-empty, it also stops further polls.
                            nextLayout.setVisibility(View.VISIBLE);
                            tv_next.setText(data.getString("next"));
                            tv_win.setText("x");
                            tv_win.setTextColor(Color.RED);
                            tv_win.setVisibility(View.VISIBLE);
                        }
                        // The time labels are reformatted only when "nextLoterry" changes, so
                        // repeated polls for the same draw leave them alone. "curr_time" is
                        // year-first, while "prev_time" and "nextLoterry" are day-first.
                        if (nextDraw == null || !nextDraw.equals(data.getString("nextLoterry"))) {
                            nextDraw = data.getString("nextLoterry");
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            tv_current_time.setText(toDateFormat.format(simpleDateFormat.parse(data.getString("curr_time"))));
                            tv_win_time.setText(toDateFormat.format(this.simpleDateFormat.parse(data.getString("prev_time"))));
                            SimpleDateFormat simpleDt = new SimpleDateFormat("hh:mm a");
                            tv_next_dr.setText("Next Draw: " + simpleDt.format(this.simpleDateFormat.parse(nextDraw)));
                        }

                        // Runs on every successful reply; startCounter cancels the running
                        // countdown and restarts it from the server's current time.
                        startCounter(nextDraw, data.getString("curr_time"));
                    } else {
                        // A non-200 reply carrying a "version" key offers an update through the
                        // store's market: link for this package. Any other failure shows the
                        // server's "Message".
                        if (jsonObject.has("version")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Version Update");
                            builder.setMessage("Please update the new version of the application, The old version might not work well.");
                            builder.setPositiveButton("Update",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            String url = "market://details?id=nsl.tb.com.mymind";
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(url));
                                            startActivity(i);
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            Dialog dialog = builder.create();
                            dialog.show();
                        } else
                            CommonUtil.showOkDialog(this, "", jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    // JSON or date parse failures are only printed, so views updated before the
                    // failure keep their new values.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtil.showOkDialog(this, "", response);
            }
        } else {
            // SAVE_TICKET replies land here.
            if (status == -1) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 200) {
                        CommonUtil.showOkDialog(this, "", jsonObject.getString("Message"));
                        // Unlike the dashboard reply, the save reply gives the new balance as a
                        // top-level integer "points".
                        user.setPoints(jsonObject.getInt("points"));
                        CommonUtil.getSharedPref(this).edit().putLong("points", user.getPoints()).commit();
                        tv_points.setText("Points: " + user.getPoints());
                        clearData();
                        // Records the draw just played as "issubmitted", so a later three-argument
                        // dashboard reply whose "prev_time" equals it will reveal the result.
                        CommonUtil.getSharedPref(this).edit().putString("issubmitted", nextDraw).commit();
                    } else {
                        CommonUtil.showOkDialog(this, "", jsonObject.getString("Message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtil.showOkDialog(this, "", response);
            }
        }
    }

    @Override
    public void onTaskComplete(String response, int fromCalling) {
        if (fromCalling == DASHBOARD) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("status") == 200) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    user.setPoints(Integer.parseInt(data.getString("points")));
                    CommonUtil.getSharedPref(this).edit().putLong("points", user.getPoints()).commit();
                    tv_points.setText("Points: " + user.getPoints());

                    if (data.getString("next").equals("null")) {
                        nextLayout.setVisibility(View.GONE);
                        if (!data.getString("prev").equals("0") && !data.getString("prev").equals("") && !data.getString("prev").equals("null")) {
                            tv_win.setVisibility(View.VISIBLE);
                            tv_win.setTextColor(Color.WHITE);

                            if (data.getBoolean("isPlayed"))
                                tv_win.setText(data.getString("prev"));
                            else if (tv_win.getText().toString().length() == 0)
                                if (!simpleDialog.isShowing()) {
                                    simpleDialog.show();
                                    tv_win.setText("  ");
                                }
                        }

                    } else {
                        nextLayout.setVisibility(View.VISIBLE);
                        tv_next.setText(data.getString("next"));
                        tv_win.setText("x");
                        tv_win.setTextColor(Color.RED);
                        tv_win.setVisibility(View.VISIBLE);
                    }
                    if (nextDraw == null || !nextDraw.equals(data.getString("nextLoterry"))) {
                        nextDraw = data.getString("nextLoterry");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        tv_current_time.setText(toDateFormat.format(simpleDateFormat.parse(data.getString("curr_time"))));
                        tv_win_time.setText(toDateFormat.format(this.simpleDateFormat.parse(data.getString("prev_time"))));
                        SimpleDateFormat simpleDt = new SimpleDateFormat("hh:mm a");
                        tv_next_dr.setText("Next Draw: " + simpleDt.format(this.simpleDateFormat.parse(nextDraw)));
                    }

                    startCounter(nextDraw, data.getString("curr_time"));
                } else {
                    // Non-200 replies reuse the three-argument handler with status -1 for the
                    // version-update or Message dialog.
                    onTaskComplete(response, fromCalling, -1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gets PlaceholderFragment with section number 1; every other position gets
            // a new FragmentDouble. getCount limits the pager to these two pages.
            return position == 0 ? PlaceholderFragment.newInstance(position + 1) : new FragmentDouble();
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

}
