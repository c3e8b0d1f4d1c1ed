/*
 * Lists lottery results, one row per Lottery: the drawn number, the time slot converted from
 * 24-hour to 12-hour text, and a "next" marker shown only on rows flagged is_next.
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

import nsl.tb.com.mymind.R;
import nsl.tb.com.mymind.model.Lottery;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Parses time_slot values written as 24-hour hours and minutes.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Output format in 12-hour form with an AM/PM marker from the default locale.
     */
    SimpleDateFormat writeDateFormat = new SimpleDateFormat("hh:mm a");
    private Context context;
    private ArrayList<Lottery> lotteries;

    public ResultAdapter(Context context, ArrayList<Lottery> lotteries) {
        this.context = context;
        this.lotteries = lotteries;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unlike the other adapters, this one inflates against the parent without attaching, so
        // the row's XML layout parameters are kept.
        return new ResultHolder(LayoutInflater.from(context).inflate(R.layout.result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResultHolder resultHolder = (ResultHolder) holder;
        resultHolder.number.setText(String.valueOf(lotteries.get(position).getNumber()));

        try {
            // Example: "14:30" parses and is written as "02:30 PM". If parsing fails, the time
            // view keeps its previous text.
            resultHolder.time.setText(writeDateFormat.format(simpleDateFormat.parse(lotteries.get(position).getTime_slot())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both branches set the visibility so that a recycled row does not keep the marker from an
        // earlier position.
        if (lotteries.get(position).isIs_next())
            resultHolder.tv_next.setVisibility(View.VISIBLE);
        else
            resultHolder.tv_next.setVisibility(View.GONE);

    }


    @Override
    public int getItemCount() {
        return lotteries.size();
    }

    class ResultHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView number;
        public TextView tv_next;

        public ResultHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv_time);
            number = itemView.findViewById(R.id.tv_no);
            tv_next = itemView.findViewById(R.id.tv_next);
        }
    }
}
