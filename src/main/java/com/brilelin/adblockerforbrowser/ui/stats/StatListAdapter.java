/*
 * Binds a list of StatRecord entries to item_activity rows; the all, allowed and blocked list
 * fragments each use it. Each row shows the host name, how long ago the request was made as text
 * from SetTime, how many records exist for that host, and a green or red dot by status. Every bind
 * also starts the bubble animation on the row.
 */
package com.brilelin.adblockerforbrowser.ui.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilelin.adblockerforbrowser.R;
import com.brilelin.adblockerforbrowser.database.StatRecord;

import java.util.List;

import org.joda.time.DateTime;

public class StatListAdapter extends RecyclerView.Adapter<StatListAdapter.MyViewHolder> {

    private static final int FADE_DURATION = 3000;
    private List<StatRecord> listItems;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView activity_name, activity_date, activity_counter;
        public ImageView activity_icon;

        public MyViewHolder(View view) {
            super(view);
            activity_counter = view.findViewById(R.id.activity_counter);
            activity_name = view.findViewById(R.id.activity_name);
            activity_date = view.findViewById(R.id.activity_date);
            activity_icon = view.findViewById(R.id.activity_icon);
        }
    }

    public StatListAdapter(Context context, List<StatRecord> listItems) {
        this.listItems = listItems;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_activity, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        StatRecord statRecord = listItems.get(position);
        holder.activity_name.setText(statRecord.getHost_name());
        DateTime dt = new DateTime(statRecord.getRequest_date());
        holder.activity_date.setText(SetTime(dt));
        // The count comes from a fresh query per bind for all records of this host, so a host with
        // 5 stored records shows 5, whatever list this adapter was given.
        List<StatRecord> statRecords = StatRecord.getHostRecord(statRecord.getHost_name());
        int counter = statRecords.size();
        holder.activity_counter.setText(counter + "");
        // Only a status equal to "allowed", ignoring case, gets the green dot; every other status
        // is shown red.
        if (statRecord.getHost_status().toLowerCase().equals("allowed")) {
            holder.activity_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_circle_green));
        } else {

            holder.activity_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_circle_red));

        }
        setFadeAnimation(holder.itemView);


    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Runs on each bind, so a rebound row animates again when it comes back into view.
     */
    private void setFadeAnimation(View view) {
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.bubble_animation);
        BounceInterpolator interpolator = new BounceInterpolator(0.15, 15.00);
        fadeIn.setInterpolator(interpolator);
        view.startAnimation(fadeIn);
    }


    /**
     * Splits the time since old into days, hours, minutes and seconds by successive division and
     * modulo, leaving out each zero part: a gap of 90,061,000 ms gives "1d, 1h, 1m, 1s", while
     * 3,600,000 ms gives only "1h, " and a gap under one second gives no text.
     */
    public String SetTime(DateTime old) {
        DateTime now = DateTime.now();
        String retValue = "";
        long diff = now.getMillis() - old.getMillis();

        long days = diff / (1000 * 60 * 60 * 24);
        long hour = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (diff % (1000 * 60 * 60)) / (1000 * 60);
        long second = ((diff % (1000 * 60)) / 1000);
        if (days != 0) {
            retValue = days + "d, ";
        }
        if (hour != 0) {
            retValue = retValue + hour + "h, ";
        }
        if (minutes != 0) {
            retValue = retValue + minutes + "m, ";
        }
        if(second !=0)
        {
            retValue = retValue + second + "s";
        }

        return retValue;
    }
}
