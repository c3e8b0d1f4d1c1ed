/*
 * Shows one row per PayoutDto: the date, plus ticket and double points and their won amounts. Each
 * row's date string is reparsed from day-month-year into a shorter day and month text, using two
 * date formats held by the adapter instance.
 */
package nsl.tb.com.mymind.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nsl.tb.com.mymind.R;
import nsl.tb.com.mymind.model.PayoutDto;

public class PayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Input format for the PayoutDto date strings.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Display format: the day number, then the short month name in the default locale.
     */
    SimpleDateFormat writeDateFormat = new SimpleDateFormat("dd MMM");

    ArrayList<PayoutDto> payout;

    public PayoutAdapter(Context context, ArrayList<PayoutDto> payout) {
        this.context = context;
        this.payout = payout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayoutHolder(LayoutInflater.from(context).inflate(R.layout.payout_item, null, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PayoutHolder payoutHolder = (PayoutHolder) holder;
        try {
            // On a ParseException the date view is not updated, so a recycled row keeps the date
            // text it showed before.
            Date date = simpleDateFormat.parse(payout.get(position).getDate());
            payoutHolder.date.setText(writeDateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The four point values are passed straight to setText in the order ticket, double, ticket
        // won, double won.
        payoutHolder.ticket.setText(payout.get(position).getTicket_points());
        payoutHolder.doubl.setText(payout.get(position).getDouble_points());
        payoutHolder.win.setText(payout.get(position).getTicket_won_points());
        payoutHolder.doubleWin.setText(payout.get(position).getDouble_won_points());
    }

    @Override
    public int getItemCount() {
        // One row per list entry, and an empty list shows no rows.
        return payout.size();
    }

    class PayoutHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private TextView ticket;
        private TextView win;
        private TextView doubl;
        private TextView doubleWin;

        public PayoutHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tv_date);
            ticket = itemView.findViewById(R.id.tv_tick_points);
            win = itemView.findViewById(R.id.tv_tick_win);
            doubl = itemView.findViewById(R.id.tv_double_points);
            doubleWin = itemView.findViewById(R.id.tv_double_win);
        }
    }
}
