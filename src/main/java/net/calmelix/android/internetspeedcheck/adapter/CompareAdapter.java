/*
 * Binds HistoryModelClass records to compare_item rows in a RecyclerView. Each row shows the
 * network name, an overall status label tinted by its value, and a relative time parsed from the
 * stored date string. Tapping a row's select label passes the row position and that label to the
 * OnItemClickListener given to setOnItemClickListener. The list is kept as the reference passed
 * in, not copied.
 */
package net.calmelix.android.internetspeedcheck.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.model.HistoryModelClass;

public class CompareAdapter extends RecyclerView.Adapter<CompareAdapter.MyViewHolder> {

    /**
     * Null until setOnItemClickListener is called; it must be set before any select label is
     * clicked.
     */
    OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private List<HistoryModelClass> historyModelClassList;

    public CompareAdapter(Context mContext, List<HistoryModelClass> historyModelClassList) {
        this.mContext = mContext;
        this.historyModelClassList = historyModelClassList;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.compare_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        HistoryModelClass hmc = historyModelClassList.get(position);
        holder.network.setText(hmc.getNetworkname());
        holder.status.setText(hmc.getOverallstatus());
        // Status strings are matched exactly and are case-sensitive. Any other value keeps the
        // label's current tint. Only "Fair" also sets the text color, to textBlack.
        if (hmc.getOverallstatus().equals("Poor")){
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.poor)));
        }
        else if (hmc.getOverallstatus().equals("Usual")){
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.usual)));
        }
        else if (hmc.getOverallstatus().equals("Fair")){
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.normal)));
            holder.status.setTextColor(mContext.getResources().getColor(R.color.textBlack));
        }
        else if (hmc.getOverallstatus().equals("Good")){
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.good)));
        }
        else if (hmc.getOverallstatus().equals("Excellent")){
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.execelent)));
        }
        else if (hmc.getOverallstatus().equals("Awesome")){
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.awsome)));
        }
        Date date = null;
        try {
            // Parses with the default locale's date-time format, so the stored string must be in
            // that format. On ParseException the trace is printed and the time view keeps its
            // earlier reference time.
            date = DateFormat.getDateTimeInstance().parse(hmc.getDate());
            holder.time.setReferenceTime(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.compare.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // position is the value captured at bind time, so the listener gets that index
                // into the list.
                mOnItemClickListener.clicking(position, holder.compare);
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyModelClassList.size();
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView never reuses a
        // holder from one position at another. onCreateViewHolder ignores viewType.
        return position;
    }

    /**
     * Callback for the select label; it receives the adapter position and the tapped TextView.
     */
    public interface OnItemClickListener {
        void clicking(int position, TextView compareView);
    }

    /**
     * Looks up the row's views once at creation so that binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView network;
        public TextView status, compare;
        RelativeTimeTextView time;
        public MyViewHolder(View view) {
            super(view);
            network = view.findViewById(R.id.network);
            status = view.findViewById(R.id.status);
            time = view.findViewById(R.id.time);
            compare = view.findViewById(R.id.select);
        }
    }
}
