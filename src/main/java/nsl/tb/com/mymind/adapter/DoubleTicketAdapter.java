/*
 * RecyclerView adapter over a list of TicketDto that inflates ticket_item rows. The row count
 * follows the list size, and each holder looks up the time, selected-number and points text views
 * once, when it is created.
 */
package nsl.tb.com.mymind.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import nsl.tb.com.mymind.R;
import nsl.tb.com.mymind.model.TicketDto;

public class DoubleTicketAdapter extends RecyclerView.Adapter<DoubleTicketAdapter.DoubleTicketHolder> {
    private Context context;
    private ArrayList<TicketDto> ticketDtos;

    public DoubleTicketAdapter(Context context, ArrayList<TicketDto> ticketDtos) {
        this.context = context;
        this.ticketDtos = ticketDtos;
    }

    @Override
    public DoubleTicketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row's root layout parameters from XML are not
        // applied against the RecyclerView.
        return new DoubleTicketHolder(LayoutInflater.from(context).inflate(R.layout.ticket_item, null, false));
    }

    @Override
    public void onBindViewHolder(DoubleTicketHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so a caller that changes it must notify the adapter
        // before its size is read again.
        return ticketDtos.size();
    }

    class DoubleTicketHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public TextView tv_selected_no;
        public TextView tv_points;

        public DoubleTicketHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_selected_no = itemView.findViewById(R.id.tv_selected_no);
            tv_points = itemView.findViewById(R.id.tv_points);
        }
    }
}
