/*
 * Displays the grouped ticket list built by Tickets and lets the user cancel a ticket. Entries
 * with zero points are drawn as type headers and all others as ticket rows. Tapping a row's cancel
 * view records its position and posts the ticket id through Controller. The response updates the
 * stored points, removes that entry from the shared list and rebinds every row.
 */
package nsl.tb.com.mymind.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nsl.tb.com.mymind.R;
import nsl.tb.com.mymind.model.TicketDto;
import nsl.tb.com.mymind.rest.AsyncTaskCompleteListener;
import nsl.tb.com.mymind.rest.Controller;
import nsl.tb.com.mymind.util.CommonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, AsyncTaskCompleteListener<String> {
    /**
     * Request code for the cancel call; the response handler does not check it.
     */
    private static final int TICKET = 1;
    private Context context;
    private ArrayList<TicketDto> tickets;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    SimpleDateFormat writeDateFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Index of the most recently tapped cancel view. The response removes whatever index this
     * holds when it arrives, so a second tap before the first response replaces the target.
     */
    int position;

    public TicketAdapter(Context context, ArrayList<TicketDto> tickets) {
        this.context = context;
        this.tickets = tickets;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 gives a ticket row; any other type, in practice 1 from getItemViewType,
        // gives a ticket_sep header row.
        return viewType == 2 ? new TicketHolder(LayoutInflater.from(context).inflate(R.layout.ticket_item, null, false)) : new TypeHolder(LayoutInflater.from(context).inflate(R.layout.ticket_sep, null, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TicketHolder) {
            TicketHolder ticketHolder = (TicketHolder) holder;
            try {
                // Only the time part of "dd-MM-yyyy HH:mm" is shown: a slot ending in 18:45
                // displays as "06:45 PM". On a parse failure the time view keeps its previous
                // text.
                Date date = simpleDateFormat.parse(tickets.get(position).getSlot());
                ticketHolder.tv_time.setText(writeDateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ticketHolder.tv_selected_no.setText(String.valueOf(tickets.get(position).getNumber()));
            ticketHolder.tv_points.setText(String.valueOf(tickets.get(position).getPoints()));
            // The position is stored as the tag so that this single shared click listener can tell
            // which row was tapped.
            ticketHolder.tv_cancel.setTag(position);
            ticketHolder.tv_cancel.setOnClickListener(this);

        } else {
            TypeHolder typeHolder = (TypeHolder) holder;
            // Types 0, 1 and 2 map to "Side A", "Side B" and "Double"; any other type leaves the
            // header text as inflated or recycled.
            if (tickets.get(position).getType() == 0)
                typeHolder.tv_type.setText("Side A");
            else if (tickets.get(position).getType() == 1)
                typeHolder.tv_type.setText("Side B");
            else if (tickets.get(position).getType() == 2)
                typeHolder.tv_type.setText("Double");
        }

    }

    // Entries without points are section headers
    @Override
    public int getItemViewType(int position) {
        // Any entry with 0 points gets type 1 and the header layout, including the headers that
        // Tickets inserts.
        return (tickets.get(position).getPoints() == 0) ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    @Override
    public void onClick(View v) {
        // The tag was set when the row was bound, so after a removal it stays correct only because
        // notifyDataSetChanged rebinds every row.
        position = (int) v.getTag();
        int id = tickets.get(position).getId();
        try {
            Controller controller = new Controller(context);
            JSONObject details = new JSONObject();
            // The request body is {"ticket_id": id}.
            details.put("ticket_id", id);
            Call<JsonElement> call = controller.getGerritAPI().cancelTicket(RequestBody.create(MediaType.parse("application/json"), details.toString()));
            controller.start(call, this, TICKET, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTaskComplete(String result, int fromCalling) {

    }

    @Override
    public void onTaskComplete(String result, int fromCalling, int status) {
        // A status of -1 means result is the server's JSON; any other status shows result as the
        // message.
        if (status == -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 200) {
                    int points = jsonObject.getInt("points");
                    // The server's points value is stored as the user's new "points" entry before
                    // the row is removed.
                    CommonUtil.getSharedPref(context).edit().putLong("points", points).commit();
                    // This removes from the list that Tickets owns. The full rebind that follows
                    // refreshes every row's position tag after the shift.
                    tickets.remove(position);
                    notifyDataSetChanged();

                } else {
                    CommonUtil.showOkDialog(context, "", jsonObject.getString("Message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CommonUtil.showOkDialog(context, "", result);
        }
    }

    class TicketHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public TextView tv_selected_no;
        public TextView tv_points;
        public TextView tv_cancel;


        public TicketHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_selected_no = itemView.findViewById(R.id.tv_selected_no);
            tv_points = itemView.findViewById(R.id.tv_points);
            tv_cancel = itemView.findViewById(R.id.tv_cancel);
        }
    }

    class TypeHolder extends RecyclerView.ViewHolder {
        public TextView tv_type;


        public TypeHolder(View itemView) {
            super(itemView);
            tv_type = itemView.findViewById(R.id.tv_type);

        }
    }
}
