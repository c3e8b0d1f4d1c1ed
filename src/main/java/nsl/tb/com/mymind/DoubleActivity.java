/*
 * Lets the user pick numbers with points on a ten-column grid, shows a countdown to the next draw
 * and submits the picks to the server as one ticket. onCreate loads the user from shared
 * preferences, wires the buttons to onClick and starts the countdown from the "nextDraw" extra.
 * The selections live only in the current DoubleAdapter's map, so replacing the adapter is how
 * both Clear and a successful save empty them. Submitting goes through Controller, which reports
 * back via onTaskComplete with the SAVE_TICKET code, and the reply's new points balance is written
 * to user and to the "points" preference.
 */
package nsl.tb.com.mymind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nsl.tb.com.mymind.adapter.DoubleAdapter;
import nsl.tb.com.mymind.model.User;
import nsl.tb.com.mymind.rest.AsyncTaskCompleteListener;
import nsl.tb.com.mymind.rest.Controller;
import nsl.tb.com.mymind.util.CommonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class DoubleActivity extends AppCompatActivity implements View.OnClickListener, AsyncTaskCompleteListener<String> {
    /**
     * Request code handed to Controller.start so the reply can be tied to the save-ticket call.
     */
    private static final int SAVE_TICKET = 0x01;
    private RecyclerView recyclerView;
    private DoubleAdapter doubleAdapter;
    private User user;
    private TextView days, mins, hrs, seconds;
    private LinearLayout lldays, llhrs, llmins, llseconds;
    private TextView sep1, sep2, sep3;
    /**
     * Kept so onDestroy can cancel it; stays null when the draw time fails to parse.
     */
    private CountDownTimer countDownTimer;
    private String nextDraw;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.rec_main);
        // Ten spans, so every row of the grid holds ten number cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 10));
        recyclerView.addItemDecoration(new GridInsetDecoration(this));
        doubleAdapter = new DoubleAdapter(this);
        recyclerView.setAdapter(doubleAdapter);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_payout).setOnClickListener(this);
        findViewById(R.id.btn_ticket).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // The stored user JSON falls back to an empty object, so Gson still returns a User when
        // nothing was saved.
        user = new Gson().fromJson(CommonUtil.getSharedPref(this).getString("user", "{}"), User.class);
        // The balance is read from its own "points" preference rather than from the user JSON,
        // because a saved ticket updates only that key.
        user.setPoints(CommonUtil.getSharedPref(this).getLong("points", 0));
        days = findViewById(R.id.tv_day);
        mins = findViewById(R.id.tv_minutes);
        hrs = findViewById(R.id.tv_hrs);
        seconds = findViewById(R.id.tv_seconds);
        sep1 = findViewById(R.id.tv_sep1);
        sep2 = findViewById(R.id.tv_sep2);
        sep3 = findViewById(R.id.tv_sep3);
        lldays = findViewById(R.id.ll_days);
        llmins = findViewById(R.id.ll_minutes);
        llhrs = findViewById(R.id.ll_hours);
        llseconds = findViewById(R.id.ll_seconds);
        // The launching intent must carry "nextDraw" as a string in the dd-MM-yyyy HH:mm:ss form
        // that startCounter parses.
        nextDraw = (String) this.getIntent().getExtras().get("nextDraw");
        startCounter(nextDraw);
    }

    /**
     * Parses the draw time with "dd-MM-yyyy HH:mm:ss" in the device time zone and ticks once a
     * second until then. A draw time already past gives a non-positive duration, so no tick runs.
     * A parse failure is only printed, and the views keep their layout values.
     */
    public void startCounter(String nextLoterry) {
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(simpleDateFormat.parse(nextLoterry));
            long futureTime = calendar.getTimeInMillis() - System.currentTimeMillis();

            countDownTimer = new CountDownTimer(futureTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The tick's own remaining time is ignored; getCountdownText recomputes the
                    // gap from the draw time and the current clock on each tick.
                    getCountdownText(DoubleActivity.this, calendar.getTime());

                }

                @Override
                public void onFinish() {


                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching the views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Splits the gap to the draw time into days, hours, minutes and seconds by converting the
     * whole remainder to one unit, then subtracting that unit before taking the next. For
     * 90,061,000 ms: 1 day leaves 3,661,000, 1 hour leaves 61,000, 1 minute leaves 1,000, giving 1
     * second, shown as "1", "01", "01", "01". Once the gap is zero or negative every block and
     * separator is hidden.
     */
    public CharSequence getCountdownText(Context context, Date futureDate) {
        StringBuilder countdownText = new StringBuilder();
        long timeRemaining = futureDate.getTime() - new Date().getTime();
        if (timeRemaining > 0) {

            int days = (int) TimeUnit.MILLISECONDS.toDays(timeRemaining);
            timeRemaining -= TimeUnit.DAYS.toMillis(days);

            int hours = (int) TimeUnit.MILLISECONDS.toHours(timeRemaining);
            timeRemaining -= TimeUnit.HOURS.toMillis(hours);

            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeRemaining);
            timeRemaining -= TimeUnit.MINUTES.toMillis(minutes);

            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeRemaining);

            // With no whole day left the day block and its separator are removed, and nothing here
            // makes them visible again.
            if (days > 0) {

                this.days.setText(String.valueOf(days));
            } else {
                lldays.setVisibility(View.GONE);
                sep1.setVisibility(View.GONE);
            }
            // Hours, minutes and seconds stay on screen at zero as "00", padded to two digits like
            // the non-zero values.
            if (hours > 0) {

                this.hrs.setText(String.format("%02d", hours));
            } else {
                this.hrs.setText("00");
            }

            if (minutes > 0) {
                llmins.setVisibility(View.VISIBLE);

                this.mins.setText(String.format("%02d", minutes));
            } else {
                this.mins.setText("00");
            }

            if (seconds > 0) {

                this.seconds.setText(String.format("%02d", seconds));
            } else {
                this.seconds.setText("00");
            }


        } else {
            lldays.setVisibility(View.GONE);
            llmins.setVisibility(View.GONE);
            llhrs.setVisibility(View.GONE);
            llseconds.setVisibility(View.GONE);
            sep1.setVisibility(View.GONE);
            sep2.setVisibility(View.GONE);
            sep3.setVisibility(View.GONE);
        }
        return countdownText.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:

                super.onBackPressed();
                break;
            case R.id.btn_clear:
                // A fresh adapter starts with an empty map, which drops every selection.
                doubleAdapter = new DoubleAdapter(this);
                recyclerView.setAdapter(doubleAdapter);
                break;

            case R.id.btn_payout:
                Intent intent = new Intent(this, Payout.class);
                startActivity(intent);
                break;
            case R.id.btn_submit:
                // Submitting requires at least one selected number.
                if (doubleAdapter.getMap().size() > 0) {
                    try {
                        int pts = 0;
                        JSONObject details = new JSONObject();
                        JSONObject jsonObject = new JSONObject();
                        JSONArray doubles = new JSONArray();
                        // Each entry becomes {"number": key, "points": value} and its points add
                        // to the ticket total; with picks "12" to 5 and "34" to 10 the total is
                        // 15.
                        for (Map.Entry<String, Integer> entry : doubleAdapter.getMap().entrySet()) {
                            JSONObject number = new JSONObject();
                            number.put("number", entry.getKey());
                            number.put("points", entry.getValue());
                            pts += entry.getValue();
                            doubles.put(number);
                        }
                        jsonObject.put("double", doubles);
                        // Request body shape: {"lottery_details": {"double": [...]}, "user_id":
                        // id}.
                        details.put("lottery_details", jsonObject);
                        details.put("user_id", user.getId());
                        // The balance check is local, against the points known since onCreate or
                        // the last successful save; the request is only sent when the total fits.
                        if (pts <= user.getPoints()) {
                            Controller controller = new Controller(this);
                            Call<JsonElement> call = controller.getGerritAPI().save_lottery_number(RequestBody.create(MediaType.parse("application/json"), details.toString()));
                            controller.start(call, this, SAVE_TICKET, true);

                        } else {
                            CommonUtil.showOkDialog(this, "", "You have not enough points. Please click on offers to get more points.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtil.showOkDialog(this, "", "Please select number first");
                }
                break;
            case R.id.btn_ticket:
                Intent intentTicket = new Intent(this, Tickets.class);
                startActivity(intentTicket);
                break;
        }
    }

    @Override
    public void onTaskComplete(String result, int fromCalling) {

    }

    @Override
    public void onTaskComplete(String result, int fromCalling, int status) {
        // Only status -1 leads to parsing the body as JSON; any other status shows the result text
        // itself in a dialog.
        if (status == -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 200) {
                    CommonUtil.showOkDialog(this, "", jsonObject.getString("Message"));
                    // The reply carries the balance left after the ticket, which replaces both the
                    // local value and the stored preference so later checks and screens use it.
                    user.setPoints(jsonObject.getInt("points"));
                    CommonUtil.getSharedPref(this).edit().putLong("points", user.getPoints()).commit();
                    // Swapping in a new adapter clears the grid after a saved ticket, just as the
                    // Clear button does.
                    doubleAdapter = new DoubleAdapter(this);
                    recyclerView.setAdapter(doubleAdapter);

                } else {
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
