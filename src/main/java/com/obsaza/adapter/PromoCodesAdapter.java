/*
 * Shows coupons from a list the adapter owns; addItem appends and redraws at once, so each coupon
 * appears as soon as it is added. Each row shows the coupon title in the amount field, its code
 * and description, and an expiry block only when an expiry value is present. That value is turned
 * into a Date by DateUtils.timeStampToDate and formatted as "d MMM yyyy, HH:mm".
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsaza.R;
import com.obsaza.model.Coupon;
import com.obsaza.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class PromoCodesAdapter extends BaseAdapter {

    private Activity mActivity;
    /**
     * Created here and filled only through addItem.
     */
    private ArrayList<Coupon> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    public PromoCodesAdapter(Activity act) {
        this.mActivity = act;
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Redraws on every call, so adding ten coupons in a loop triggers ten redraws.
     */
    public void addItem(Coupon coupon) {
        mData.add(coupon);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Coupon getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        final Coupon obj = getItem(position);

        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            vi = mInflater.inflate(R.layout.row_promo_code, null);
            holder.amount = vi.findViewById(R.id.amount);
            holder.code = vi.findViewById(R.id.code);
            holder.description = vi.findViewById(R.id.description);
            holder.rlExpiry = vi.findViewById(R.id.rl_expiry);
            holder.expiry = vi.findViewById(R.id.expiry);
            vi.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        holder.amount.setText(obj.getTitle());
        holder.code.setText(obj.getCode());
        holder.description.setText(obj.getDescription());
        // The expiry block is shown or hidden on every bind, so a recycled row never keeps an
        // expiry the current coupon lacks.
        if (obj.getExpires() != null) {
            holder.rlExpiry.setVisibility(View.VISIBLE);
            // The expiry value is narrowed with intValue() before conversion.
            Date d = DateUtils.timeStampToDate(obj.getExpires().intValue());
            // The pattern gives a day without a leading zero, a short month name, the year, and a
            // 24-hour time.
            String dateStr = DateUtils.formatDateAsString(d, "d MMM yyyy, HH:mm");
            holder.expiry.setText(dateStr);
        } else holder.rlExpiry.setVisibility(View.GONE);

        return vi;
    }

    public static class ViewHolder {
        TextView amount, code, description, expiry;
        RelativeLayout rlExpiry;
    }

}
