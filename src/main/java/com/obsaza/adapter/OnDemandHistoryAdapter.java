/*
 * Shows bookings in an adapter that owns its list, filled by addItem and emptied by clean, neither
 * of which redraws the view. Rows are inflated once and reused through a cached ViewHolder tag,
 * and each bind writes the booking title, its start and end times as "h:mm a", and its display
 * price.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsaza.R;
import com.obsaza.model.Booking;
import com.obsaza.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class OnDemandHistoryAdapter extends BaseAdapter {

    private Activity mActivity;
    /**
     * Created here and never reassigned, so the null checks in addItem and clean always pass.
     */
    private List<Booking> mData = new ArrayList<>();
    private LayoutInflater mInflater = null;

    public OnDemandHistoryAdapter(Activity activity) {
        this.mActivity = activity;
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(Booking item) {
        // No notifyDataSetChanged here; callers batch their additions and redraw once.
        if (mData != null) mData.add(item);
    }

    public void clean() {
        if (mData != null) mData.clear();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Booking getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        final Booking obj = getItem(position);

        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Passing false for attachToRoot returns the row itself, not a parent, so the tag and
            // lookups apply to it.
            vi = mInflater.inflate(R.layout.row_on_demand_history, null, false);
            holder.date = (TextView)   vi.findViewById(R.id.date);
            holder.timeCheckin = (TextView)   vi.findViewById(R.id.time_checkin);
            holder.timeCheckout  = (TextView)   vi.findViewById(R.id.time_checkout);
            holder.name  = (TextView)   vi.findViewById(R.id.name);
            holder.price = (TextView)   vi.findViewById(R.id.price);
            vi.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        holder.name.setText(obj.getTitle());
        // Each time is parsed into a Date and reformatted as "h:mm a", so a start of 14:05 shows
        // as "2:05 PM" in an English locale.
        holder.timeCheckin.setText(DateUtils.formatDateAsString(DateUtils.formatDateTimeToDateObject(obj.getStartTime()), "h:mm a"));
        holder.timeCheckout.setText(DateUtils.formatDateAsString(DateUtils.formatDateTimeToDateObject(obj.getEndTime()), "h:mm a"));
        holder.price.setText(obj.getDisplayPrice());

        return vi;
    }

    /**
     * Child views found once per inflated row and reused on every later bind of that row.
     */
    public static class ViewHolder {
        TextView date, timeCheckin, timeCheckout, name, price;
    }
}
