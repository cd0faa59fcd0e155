/*
 * Binds HistoryModelClass records to history_item rows in a RecyclerView. Each row shows the
 * network name, a tinted overall status and a relative time taken from the stored date string. A
 * click anywhere on a row passes the clicked view and the record at the holder's current position
 * to the CustomItemClickListener supplied to the constructor.
 */
package net.calmelix.android.internetspeedcheck.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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
import net.calmelix.android.internetspeedcheck.interfaces.CustomItemClickListener;
import net.calmelix.android.internetspeedcheck.model.HistoryModelClass;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    /**
     * Supplied once through the constructor; every row click is reported to it.
     */
    CustomItemClickListener listener;
    private Context mContext;
    private List<HistoryModelClass> historyModelClassList;

    public HistoryAdapter(Context mContext, List<HistoryModelClass> historyModelClassList, CustomItemClickListener listener) {
        this.mContext = mContext;
        this.historyModelClassList = historyModelClassList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item, parent, false);
        // The click listener is attached once per created view, not on each bind. It looks up the
        // record by the holder's position at click time, so it follows whatever row the holder is
        // bound to now.
        final MyViewHolder mViewHolder = new MyViewHolder(view);
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View clickedView){

                listener.onItemClick(clickedView, historyModelClassList.get(mViewHolder.getPosition()));
            }
        });
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HistoryModelClass hmc = historyModelClassList.get(position);
        holder.network.setText(hmc.getNetworkname());
        holder.status.setText(hmc.getOverallstatus());
        // Each branch except "Fair" sets the text to textColorPrimary and "Fair" sets textBlack,
        // so a recycled holder that last showed "Fair" gets its text color back. A status outside
        // these six, which are matched case-sensitively, keeps the previous tint and text color.
        if (hmc.getOverallstatus().equals("Poor")){

            holder.status.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.poor)));
        }
        else if (hmc.getOverallstatus().equals("Usual")){

            holder.status.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.usual)));
        }
        else if (hmc.getOverallstatus().equals("Fair")){
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.normal)));
            holder.status.setTextColor(mContext.getResources().getColor(R.color.textBlack));
        }
        else if (hmc.getOverallstatus().equals("Good")){

            holder.status.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.good)));
        }
        else if (hmc.getOverallstatus().equals("Excellent")){

            holder.status.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.execelent)));
        }
        else if (hmc.getOverallstatus().equals("Awesome")){

            holder.status.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
            holder.status.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.awsome)));
        }
        Date date = null;
        try {
            // Parses with the default locale's date-time format. If parsing fails, the trace is
            // printed and the holder keeps the reference time from its earlier bind.
            date = DateFormat.getDateTimeInstance().parse(hmc.getDate());
            holder.time.setReferenceTime(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return historyModelClassList.size();
    }
    private interface OnItemClickListener {
        void onItemClick(HistoryModelClass model);
    }

    /**
     * Looks up the row's views once when the holder is created; onBindViewHolder then only sets
     * their contents.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView network;
        public TextView status;
        RelativeTimeTextView time;
        public MyViewHolder(View view) {
            super(view);
            network = view.findViewById(R.id.network);
            status = view.findViewById(R.id.status);
            time = view.findViewById(R.id.time);

        }
    }
}
