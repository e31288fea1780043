/*
 * Shows a list of Package objects as RecyclerView rows built from a layout the caller picks, and
 * opens the availability screen for a package whose price button is tapped. Callers fill the list
 * with addItem and clearAll, and each call redraws every row. onBindViewHolder copies name,
 * description, duration and price into the row. Only layout_package_row_view rows also show
 * validity and expand their description on tap. The tapped package reaches the next screen through
 * the static App.currentPack, not through the Intent.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CheckAvailabilityForPackActivity;
import com.obsaza.helper.ItemTouchHelperViewHolder;
import com.obsaza.model.Package;
import com.obsaza.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SpecialDealsAdapter extends RecyclerView.Adapter<SpecialDealsAdapter.ItemViewHolder> {

    /**
     * Created once and only cleared or appended to, so getListItems returns the live list, and
     * changes made through it skip the notify calls.
     */
    private final List<Package> mItems = new ArrayList<>();

    /**
     * Row layout id; onBindViewHolder also compares it to choose whether validity and the
     * expanding description apply.
     */
    private int mLayoutRow;

    public SpecialDealsAdapter(Activity activity, int layout_row) {
        mLayoutRow = layout_row;
        this.mActivity = activity;
    }

    public void clearAll() {
        if (mItems != null) {
            mItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends and redraws all rows, so adding n packages one at a time causes n full redraws.
     */
    public void addItem(Package pack) {
        mItems.add(pack);
        notifyDataSetChanged();
    }

    public List<Package> getListItems() {
        return mItems;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutRow, parent, false);

        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        final Package pack = mItems.get(position);
        final String title = pack.getName();
        holder.title.setText(title);

        String desc = pack.getDescription();
        holder.desc.setText(desc);

        if (mLayoutRow == R.layout.layout_package_row_view) {
            // A reused row starts again at the layout's two lines.
            holder.desc.setMaxLines(2);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the line limit so the full description shows until this holder is
                    // bound again.
                    holder.desc.setMaxLines(Integer.MAX_VALUE);
                }
            });

            String validity = Utils.toString(pack.getValidity());
            holder.valid.setText(validity);
        }

        String duration = pack.getDurationDisplay();
        holder.duration.setText(duration);

        String amount = pack.getChargeAmountDisplay();
        holder.btn.setBackgroundResource(R.drawable.selector_button_white_border_blue);
        holder.btn.setText(amount);
        holder.btn.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.blue));
        holder.btn.setText(amount);
        // Each bind attaches a new listener for this position's package, so a recycled button
        // never opens the package it showed before.
        holder.btn.setOnClickListener(new MyButtonClickListener(pack));
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {
        public final TextView title;
        public final TextView valid;
        public final TextView desc;
        public final TextView duration;
        public final Button btn;
        public final LinearLayout rootView;

        /**
         * Each child view is looked up once per inflated row; an id missing from the chosen layout
         * leaves that field null.
         */
        public ItemViewHolder(View v) {
            super(v);
            rootView = v.findViewById(R.id.ll_root);
            title = v.findViewById(R.id.tv_pack_title);
            desc = v.findViewById(R.id.tv_pack_desc);
            valid = v.findViewById(R.id.tv_valid);
            duration = v.findViewById(R.id.tv_pack_time);
            btn = v.findViewById(R.id.btn_pack_select);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    /**
     * Keeps the package captured at bind time; onClick stores it in App.currentPack, starts
     * CheckAvailabilityForPackActivity and then sets the slide animations, which
     * overridePendingTransition expects right after startActivity.
     */
    public class MyButtonClickListener implements View.OnClickListener {

        Package mPack;

        public MyButtonClickListener(Package pack) {
            mPack = pack;

        }

        @Override
        public void onClick(View v) {
            App.currentPack = mPack;

            Intent intent = new Intent(mActivity, CheckAvailabilityForPackActivity.class );
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.switch_activity_left_in,
                    R.anim.switch_activity_left_out);
        }
    }

    private Activity mActivity;

    private void unCheckAll() {
        for (Package pack : getListItems()) {
            pack.setSelected(false);
        }

        notifyDataSetChanged();
    }
}
