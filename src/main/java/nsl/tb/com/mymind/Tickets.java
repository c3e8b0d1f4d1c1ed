/*
 * Loads the signed-in user's ticket history and shows it as a list grouped by ticket type.
 * onCreate reads the stored user, posts their id to the tickets endpoint through Controller, and
 * also starts a banner ad. The three-argument onTaskComplete receives the response, turns the
 * ticket_history array into TicketDto objects, and inserts a header entry wherever the type
 * changes. The result is handed to TicketAdapter, which can later remove cancelled tickets from
 * that same list.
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

import nsl.tb.com.mymind.adapter.TicketAdapter;
import nsl.tb.com.mymind.model.TicketDto;
import nsl.tb.com.mymind.model.User;
import nsl.tb.com.mymind.rest.AsyncTaskCompleteListener;
import nsl.tb.com.mymind.rest.Controller;
import nsl.tb.com.mymind.util.CommonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class Tickets extends AppCompatActivity implements View.OnClickListener, AsyncTaskCompleteListener<String> {
    /**
     * Request code passed to Controller.start and echoed back as fromCalling; the response handler
     * never checks it, because this screen makes only this one request.
     */
    private static final int TICKETS = 1;
    private RecyclerView rec_tickets;
    private User user;
    /**
     * Display list holding the server tickets plus inserted header entries; TicketAdapter keeps a
     * reference to this same list and removes cancelled rows from it.
     */
    private ArrayList<TicketDto> tickets;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        rec_tickets = findViewById(R.id.rec_tickets);
        rec_tickets.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_back).setOnClickListener(this);
        // If the "user" key is missing, the fallback "{}" makes Gson return a User with default
        // field values rather than null.
        user = new Gson().fromJson(CommonUtil.getSharedPref(this).getString("user", "{}"), User.class);
        try {
            Controller controller = new Controller(this);
            JSONObject details = new JSONObject();
            details.put("user_id", user.getId());
            // Request body is a JSON object {"user_id": id} sent as application/json.
            Call<JsonElement> call = controller.getGerritAPI().getTickets(RequestBody.create(MediaType.parse("application/json"), details.toString()));
            controller.start(call, this, TICKETS, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The banner ad loads independently of the ticket request; every listener callback below
        // has an empty body, so ad success or failure never changes the screen.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.ad_view);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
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
                // The on-screen back button behaves like the system back key.
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onTaskComplete(String result, int fromCalling) {

    }

    @Override
    public void onTaskComplete(String result, int fromCalling, int status) {
        // A status of -1 is the branch that parses result as the server's JSON; any other status
        // shows result itself as the dialog text.
        if (status == -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The body carries its own status field, and only 200 counts as success; otherwise
                // the server's Message is shown and the list is left unchanged.
                if (jsonObject.getInt("status") == 200) {
                    // A TypeToken is needed because the list's element type is erased at runtime,
                    // and Gson would otherwise not know to build TicketDto objects.
                    Type type = new TypeToken<ArrayList<TicketDto>>() {
                    }.getType();
                    ArrayList<TicketDto> history = new Gson().fromJson(jsonObject.getJSONArray("ticket_history").toString(), type);
                    tickets = new ArrayList<TicketDto>();
                    int typ = 0;
                    // A header is added only when a ticket's type differs from typ, which starts
                    // at 0, so a leading type-0 group would get no header; this adds a new
                    // TicketDto up front to stand as that header.
                    if (!history.isEmpty() && history.get(0).getType() == 0) {
                        tickets.add(new TicketDto());
                    }
                    // Insert a header entry before each group of tickets of the same type
                    for (TicketDto ticket : history) {
                        // Example: types 0,0,1,2 give [header, t0, t0, header(1), t1, header(2),
                        // t2], and types 1,1 give [header(1), t1, t1]. A type that comes back
                        // after a different one gets a fresh header.
                        if (typ != ticket.getType()) {
                            TicketDto ticketDto = new TicketDto();
                            ticketDto.setType(typ = ticket.getType());
                            tickets.add(ticketDto);
                        }
                        tickets.add(ticket);
                    }
                    // A new adapter is built from the freshly assembled list each time a
                    // successful response arrives.
                    rec_tickets.setAdapter(new TicketAdapter(this, tickets));
                } else {
                    CommonUtil.showOkDialog(this, "", jsonObject.getString("Message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            CommonUtil.showOkDialog(this, "", result);

    }
}
