/*
 * Backs a fixed 100-row RecyclerView in which each row shows a two-digit label and an input field.
 * Every bound row attaches a Watch that copies the field's integer into a shared map keyed by that
 * label. Binding refills the field from the map, so values survive row recycling, and callers read
 * the collected entries through getMap.
 */
package nsl.tb.com.mymind.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import nsl.tb.com.mymind.R;

public class DoubleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Keys are row labels "00" to "99", and each value is the integer typed in that row; a row
     * whose field is empty has no key.
     */
    private HashMap<String, Integer> map;

    public HashMap<String, Integer> getMap() {
        return map;
    }

    /**
     * Watch instances write through the outer field, so once a new map is set, later edits go into
     * it and rows bound afterwards read from it.
     */
    public void setMap(HashMap<String, Integer> map) {
        this.map = map;
    }

    public DoubleAdapter(Context context) {
        this.context = context;
        map = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DoubleHolder(LayoutInflater.from(context).inflate(R.layout.double_item, null, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DoubleHolder doubleHolder = (DoubleHolder) holder;
        doubleHolder.pointNo.setText(formatMe(position));
        // Colour alternates every ten rows: position 25 gives 25/10 = 2, which is even, so
        // rad_back; position 13 gives 1, which is odd, so green_back.
        if ((position / 10) % 2 == 0)
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.rad_back));
        else
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.green_back));

        // The key is read back from the label, so it always equals formatMe(position).
        String key = doubleHolder.pointNo.getText().toString();
        // The tag is set before setText so that the watcher, which looks up its key from the tag,
        // files the restored text under this row's key.
        doubleHolder.bidValue.setTag(key);
        doubleHolder.bidValue.addTextChangedListener(new Watch(doubleHolder.bidValue));
        if (map.containsKey(key))
            doubleHolder.bidValue.setText(String.valueOf(map.get(key)));
        else
            doubleHolder.bidValue.setText("");

    }

    public String formatMe(int number) {
        // Zero-pads to two digits: 7 becomes "07" and 42 stays "42".
        return String.format("%02d", number);
    }

    @Override
    public int getItemCount() {
        return 100;
    }

    class DoubleHolder extends RecyclerView.ViewHolder {
        public TextView pointNo;
        public EditText bidValue;

        public DoubleHolder(View itemView) {
            super(itemView);
            pointNo = itemView.findViewById(R.id.tv_no);
            bidValue = itemView.findViewById(R.id.et_no);
        }
    }

    class Watch implements TextWatcher {
        private EditText editText;

        public Watch(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text is parsed as an int, so text that is not a plain integer throws
            // NumberFormatException. Clearing the field removes the row's key.
            if (s.toString().length() != 0)
                map.put((String) editText.getTag(), Integer.parseInt(s.toString()));
            else
                map.remove(editText.getTag());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
