/*
 * Lists the current user's parking spaces in a ListView, mixing space rows with section-header
 * rows whose positions are kept in sectionHeader. Each space row is coloured by status and shows
 * the street address, a freshly built PricesView, an instant-booking icon and a thumbnail. Tapping
 * a row, or releasing a touch on the prices strip, stores the space in App.myParkingSpace and
 * opens MyParkingDashboardActivity. Header rows show only the status text of the ParkingSpace that
 * was added as the header.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.parkingspace.MyParkingDashboardActivity;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.ImageUtils;
import com.obsaza.util.Utils;
import com.obsaza.widget.PricesView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Builds a list of parking spaces created by current user
 */
public class MyParkingSpaceAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private ArrayList<ParkingSpace> mData = new ArrayList<>();
    /**
     * Positions of header rows, filled by addSectionHeaderItem and read by getItemViewType.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private LayoutInflater mInflater;
    private Activity mActivity;

    /**
     * Constructor
     *
     * @param activity Activity
     */
    public MyParkingSpaceAdapter(Activity activity) {
        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(ParkingSpace item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(ParkingSpace item) {
        mData.add(item);
        // Stores the index of the item just added, so the third item is recorded as position 2,
        // and since data is only appended these positions stay valid.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two recycling pools, matching TYPE_ITEM and TYPE_SEPARATOR, so a recycled convertView
        // always has the layout for its type.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ParkingSpace getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ParkingSpace p = getItem(position);

        // A new holder caches only the views of its own layout, so separator holders leave the
        // item fields null and item holders leave separator null.
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.row_my_parking_space, null);
                    holder.holderRowView = convertView.findViewById(R.id.ll_RowView);
                    holder.line = convertView.findViewById(R.id.line);
                    holder.street = convertView.findViewById(R.id.street);
                    holder.framePrices = convertView.findViewById(R.id.frame_prices_card);
                    holder.lighting = convertView.findViewById(R.id.lighting);
                    holder.frameColour = convertView.findViewById(R.id.frame_photo_color);
                    holder.photo = convertView.findViewById(R.id.photo);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.row_separator, null);
                    holder.separator = convertView.findViewById(R.id.separator);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_ITEM:
                String status = Utils.toString(p.getStatus());
                int colorDefaultBlueish = ContextCompat.getColor(mActivity, R.color.blue_obsaza);
                int colorStatusGreen = ContextCompat.getColor(mActivity, R.color.status_green);
                int colorStatusOrange = ContextCompat.getColor(mActivity, R.color.status_orange);
                int colorStatusGrey = ContextCompat.getColor(mActivity, R.color.status_grey);

                // Status is compared case-insensitively: published is green, incomplete orange,
                // unpublished grey, and any other value, including empty, gets the default blue.
                // The side line and the photo frame always get the same colour.
                if (status.equalsIgnoreCase("published")) {
                    holder.line.setBackgroundColor(colorStatusGreen);
                    holder.frameColour.setBackgroundColor(colorStatusGreen);

                } else if (status.equalsIgnoreCase("incomplete")) {
                    holder.line.setBackgroundColor(colorStatusOrange);
                    holder.frameColour.setBackgroundColor(colorStatusOrange);

                } else if (status.equalsIgnoreCase("unpublished")) {
                    holder.line.setBackgroundColor(colorStatusGrey);
                    holder.frameColour.setBackgroundColor(colorStatusGrey);

                } else {
                    holder.line.setBackgroundColor(colorDefaultBlueish);
                    holder.frameColour.setBackgroundColor(colorDefaultBlueish);
                }

                String address = Utils.toString(p.getStreetAddress());
                holder.street.setText(address);

                // Prices
                holder.framePrices.removeAllViews();
                // The frame was emptied just above, so a recycled row holds only this new
                // PricesView instead of stacking it on the previous space's view.
                PricesView pricesView = new PricesView(mActivity, p, false);
                holder.framePrices.addView(pricesView);

                // The scroll view is looked up inside the PricesView just added, and the cast
                // assumes that view contains R.id.horizontal_scrollview.
                HorizontalScrollView scrollView = (HorizontalScrollView) holder.framePrices
                        .findViewById(R.id.horizontal_scrollview);
                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // On ACTION_UP the space's click listener is attached and fired, so
                        // lifting a finger on the prices strip opens the dashboard like a row tap.
                        // Returning false leaves the event to the scroll view, so scrolling still
                        // works.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.setOnClickListener(new MyClickListener(p));
                            v.performClick();
                        }
                        return false;
                    }
                });

                // Instant Booking
                if (p.getInstantBooking()) {
                    holder.lighting.setVisibility(View.VISIBLE);
                } else {
                    holder.lighting.setVisibility(View.GONE);
                }

                // photo
                String imageUrl = ImageUtils.getThumb(p);
                // A null or empty thumbnail URL falls to the else branch, which paints the
                // grey_light colour so a recycled row does not keep another space's photo.
                if (!Utils.toString(imageUrl).isEmpty())
                    Picasso
                            .with(mActivity)
                            .load(imageUrl)
                            .placeholder(null)
                            .into(holder.photo);
                else {
                    holder.photo.setImageResource(R.color.grey_light);
                }

                // On Click on row listener
                holder.holderRowView.setClickable(true);
                holder.holderRowView.setOnClickListener(new MyClickListener(p));
                break;
            case TYPE_SEPARATOR:
                // Header rows use the item's status as the section title.
                String title = Utils.toString(p.getStatus());
                holder.separator.setText(title);
                break;
        }
        return convertView;
    }

    public static class ViewHolder {

        public TextView separator;

        LinearLayout holderRowView;
        View line;
        TextView street;
        FrameLayout framePrices;
        ImageView lighting;
        FrameLayout frameColour;
        ImageView photo;

    }

    public class MyClickListener implements View.OnClickListener {
        ParkingSpace mObj;

        public MyClickListener(ParkingSpace obj) {
            mObj = obj;
        }

        @Override
        public void onClick(View v) {
            // The selected space is handed over only through the static App.myParkingSpace, and
            // the intent carries no extras.
            App.myParkingSpace = mObj;
            Intent intent = new Intent(mActivity, MyParkingDashboardActivity.class);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);

        }
    }
}
