/*
 * Fills a ListView with incoming bookings, mixing booking rows with section-header rows. The owner
 * adds items in display order through addItem or addSectionHeaderItem, and the header variant
 * records the item's index in sectionHeader, which getItemViewType uses to pick one of two
 * layouts. Booking rows show the buyer's name and avatar, the parking space name, the start time
 * relative to now, the start-to-end range and the price, while header rows show only the booking's
 * status. The confirm and reject buttons open an approval dialog, and tapping the row opens
 * MyBookingActivity.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.obsaza.R;
import com.obsaza.activity.MyBookingActivity;
import com.obsaza.model.Booking;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.DateUtils;
import com.obsaza.util.DialogUtil;
import com.obsaza.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

/**
 * Generates list of incoming bookings
 */
public class IncomingBookingsAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private ArrayList<Booking> mData = new ArrayList<>();
    /**
     * Holds the positions in mData that are section headers, and as a TreeSet it keeps each
     * position only once.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * getView compares this with "past" to decide whether the action buttons may show.
     */
    private String mPeriod;

    /**
     * Constructor
     *
     * @param activity Activity
     */
    public IncomingBookingsAdapter(Activity activity, String period) {
        mActivity = activity;
        mPeriod = period;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(Booking item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(Booking item) {
        mData.add(item);
        // Records the index the item just received, so with two items already present the header
        // lands at position 2, and because items are only ever appended, recorded positions stay
        // valid.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two TYPE_ constants so the ListView keeps separate recycling pools and
        // convertView always carries the layout for this position's type.
        return 2;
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The booking and its parking space are read before the type switch, for header rows as
        // well.
        Booking obj = getItem(position);
        ParkingSpace parkingSpace = obj.getParkingSpace();
        int type = getItemViewType(position);
        // A new holder caches the views of whichever layout the row type needs, and recycled views
        // bring their holder back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.row_incoming_booking, null);
                    holder.holderRowView = convertView.findViewById(R.id.ll_RowView);
                    holder.buyerPhoto = convertView.findViewById(R.id.buyer_photo);
                    holder.buyerName = convertView.findViewById(R.id.buyer_full_name);
                    holder.desc = convertView.findViewById(R.id.description);
                    holder.price = convertView.findViewById(R.id.price);
                    holder.timeAgo = convertView.findViewById(R.id.time_ago);
                    holder.fromTo = convertView.findViewById(R.id.from_to);

                    holder.btnConfirm = convertView.findViewById(R.id.btn_Confirm);
                    holder.btnReject = convertView.findViewById(R.id.btn_Reject);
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

                String fullname = obj.getUser().getForename() + " " + obj.getUser().getSurname();
                holder.buyerName.setText(fullname);

                Date dStartDate = DateUtils.formatDateTimeToDateObject(obj.getStartTime());
                long mili = dStartDate.getTime();
                // getRelativeTimeSpanString renders the start time as a phrase relative to the
                // current time.
                CharSequence timeago =
                        android.text.format.DateUtils.getRelativeTimeSpanString(mActivity.getBaseContext(), mili, true);
                holder.timeAgo.setText(timeago.toString());

                String description = Utils.toString(parkingSpace.getName());
                holder.desc.setText(description);

                String startTime = DateUtils.formatDateAsString(
                        DateUtils.formatDateTimeToDateObject(obj.getStartTime()),
                        "d MMM HH:mm");

                String endTime = DateUtils.formatDateAsString(
                        DateUtils.formatDateTimeToDateObject(obj.getEndTime()),
                        "d MMM HH:mm");

                // Builds grey labels and bold black dates as HTML, which Html.fromHtml below turns
                // into styled spans.
                String fromTo = "<font color='grey'>" + mActivity.getString(R.string.from_label) + " </font> " +
                        "<font color='black'><b> " + startTime + " </b></font>" +
                        "<font color='grey'>" + mActivity.getString(R.string.to_label) + "</font>" +
                        "<font color='black'><b> " + endTime + " </b></font>";

                holder.fromTo.setText(Html.fromHtml(fromTo), TextView.BufferType.SPANNABLE);

                String currencySymbol = Utils.getCurrencySymbol(parkingSpace.getCurrency());
                // intValue drops any fractional part before formatting, so 12.75 is shown as 12.
                String formattedPrice = Utils.formatPrice(obj.getPrice().intValue());
                holder.price.setText(currencySymbol + " " + formattedPrice);

                String photoUrl = obj.getUser().getAvatarUrl();
                if (!Utils.toString(photoUrl).isEmpty())
                    Picasso
                            .with(mActivity)
                            .load(photoUrl)
                            .placeholder(null)
                            .into(holder.buyerPhoto);

                // In case it's in the past section, hide the buttons
                if (mPeriod.equals("past")) {
                    holder.btnConfirm.setVisibility(View.GONE);
                    holder.btnReject.setVisibility(View.GONE);

                } else {

                    // Outside the past period only pending bookings, matched case-insensitively,
                    // get the buttons, and visibility is set in every branch because a recycled
                    // row keeps the state of its earlier booking.
                    if (obj.getStatus().equalsIgnoreCase("pending")) {
                        holder.btnConfirm.setVisibility(View.VISIBLE);
                        holder.btnReject.setVisibility(View.VISIBLE);

                    }else {
                        holder.btnConfirm.setVisibility(View.GONE);
                        holder.btnReject.setVisibility(View.GONE);
                    }
                }

                // Button listeners
                holder.btnConfirm.setOnClickListener(new ApproveOrRejectListener(obj, "approve"));
                // The action string, "approve" or "reject", is forwarded unchanged to the dialog.
                holder.btnReject.setOnClickListener(new ApproveOrRejectListener(obj, "reject"));

                // On Click on row listener
                holder.holderRowView.setClickable(true);
                holder.holderRowView.setOnClickListener(new MyClickListener(obj));

                break;
            case TYPE_SEPARATOR:
                // Header rows use a Booking object only to carry the section title, which is its
                // status text.
                String title = Utils.toString(obj.getStatus());
                holder.separator.setText(title);
                break;
        }
        return convertView;
    }

    public static class ViewHolder {

        public TextView separator;

        LinearLayout holderRowView;
        ImageView buyerPhoto;
        TextView buyerName;
        AutoResizeTextView desc;
        TextView price;
        TextView timeAgo;
        TextView fromTo;

        Button btnConfirm;
        Button btnReject;

    }

    public class ApproveOrRejectListener implements View.OnClickListener {
        Booking mBooking;
        String mAction;

        public ApproveOrRejectListener(Booking obj, String action) {
            mBooking = obj;
            mAction = action;
        }

        @Override
        public void onClick(View v) {
            // The listener only forwards the activity, the stored action and the booking, and
            // DialogUtil handles the approve or reject step.
            DialogUtil.openDialogToApproveOrRejectIncomingBooking(mActivity, mAction, mBooking);
        }
    }

    public class MyClickListener implements View.OnClickListener {
        Booking mObj;

        public MyClickListener(Booking obj) {
            mObj = obj;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, MyBookingActivity.class);
            // Only the booking id is passed to MyBookingActivity, under the key "booking_id".
            intent.putExtra("booking_id", mObj.getId());
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);

        }
    }
}
