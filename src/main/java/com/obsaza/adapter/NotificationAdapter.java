/*
 * Shows notifications in a list adapter backed by the caller's own list, which addItem extends
 * without redrawing. Each row is inflated once, its child views cached in the view's tag, and
 * rebound on every getView: unread rows get a visible marker and a bold title, the title is looked
 * up from the action type, and the creation time is shown relative to now. Tapping a row marks it
 * read in memory, sends a read request to the server, and for the four booking action types passes
 * a fragment number to IntentUtils. Server replies only log or show a toast; they never touch the
 * list.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.NotificationsAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.Notifications;
import com.obsaza.util.DateUtils;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.Utils;

import java.util.Date;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    private Activity mActivity;
    /**
     * Held by reference, so additions made here or by the caller show once notifyDataSetChanged
     * runs.
     */
    private List<Notifications.Notification> mData;
    private LayoutInflater mInflater;

    public NotificationAdapter(Activity activity, List<Notifications.Notification> data) {
        this.mActivity = activity;
        this.mData = data;
        mInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Does not call notifyDataSetChanged; the caller must, or the list view keeps its old count.
     */
    public void addItem(Notifications.Notification noti) {
        mData.add(noti);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Notifications.Notification getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        final Notifications.Notification obj = getItem(position);

        ViewHolder holder;
        // A null view means nothing is recycled: inflate the row and cache its child views in the
        // tag so later binds skip the lookups.
        if (view == null) {
            holder = new ViewHolder();
            vi = mInflater.inflate(R.layout.row_notification, null);
            holder.rowView = (LinearLayout) vi.findViewById(R.id.root_view);
            holder.unread = vi.findViewById(R.id.unread);
            holder.title = (TextView) vi.findViewById(R.id.title);
            holder.message = (TextView) vi.findViewById(R.id.message);
            holder.date = (TextView) vi.findViewById(R.id.date);
            vi.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        // Both branches set visibility and typeface because a recycled row may still carry the
        // other state.
        if (!obj.getRead()) {
            holder.unread.setVisibility(View.VISIBLE);
            holder.title.setTypeface(null, Typeface.BOLD);
        } else {
            holder.unread.setVisibility(View.GONE);
            holder.title.setTypeface(null, Typeface.NORMAL);
        }
        // parseTitle returns an empty string for any action type it does not know, leaving the
        // title blank.
        holder.title.setText(parseTitle(obj.getActionType()));
        holder.message.setText(obj.getBody());
        // The stored time is parsed as UTC into a Date, and its epoch milliseconds go to Android's
        // relative-time formatter, which measures against the current clock.
        Date d = DateUtils.formatDateTimeToDateObjectWithUTC(obj.getCreatedAt());
        long timeMilliseconds = d.getTime();
        String timeAgo = (String) android.text.format.DateUtils.getRelativeTimeSpanString(mActivity.getBaseContext(), timeMilliseconds, true);
        holder.date.setText(timeAgo);

        holder.rowView.setClickable(true);
        // A new listener on each bind ties the click to this position's notification rather than
        // the one a recycled view first showed.
        holder.rowView.setOnClickListener(new MyClickListener(obj));

        return vi;
    }

    public static class ViewHolder {
        LinearLayout rowView;
        View unread;
        TextView title, message, date;
    }

    public class MyClickListener implements View.OnClickListener {
        Notifications.Notification mObj;

        public MyClickListener(Notifications.Notification obj) {
            mObj = obj;
        }

        @Override
        public void onClick(View v) {
            // The cached unread counter is lowered on the tap of an unread row, which then shows
            // as read, before the server replies. A failed request does not restore them.
            if (!mObj.getRead()) {
                int unreadNot = App.getCurrentUser().getUser().getStatistics().getUnreadNotifications();
                App.getCurrentUser().getUser().getStatistics().setUnreadNotifications(unreadNot - 1);
                mObj.setRead(true);
                notifyDataSetChanged();
            }
            // Sent on every tap, including taps on rows that were already read.
            performReadMessage(mObj.getId());
            // Other action types only mark the row read and do nothing more; the two incoming
            // booking types pass 5, the rejected and approved types pass 1.
            switch (mObj.getActionType()) {
                case "new_booking_request":
                case "new_instant_booking":
                    IntentUtils.finishAndRefreshMainInFragmentParam(mActivity, 5);
                    break;
                case "booking_request_rejected":
                case "booking_request_approved":
                    IntentUtils.finishAndRefreshMainInFragmentParam(mActivity, 1);
                    break;
            }
        }
    }

    /**
     * Maps the four booking action types to string resources; for example
     * "booking_request_rejected" yields R.string.booking_request_rejected, and "unknown_type"
     * yields "".
     */
    public String parseTitle(String actionType) {
        String title = "";
        switch (actionType) {
            case "new_booking_request":
                title = mActivity.getString(R.string.new_booking_request);
                break;
            case "new_instant_booking":
                title = mActivity.getString(R.string.new_instant_booking);
                break;
            case "booking_request_rejected":
                title = mActivity.getString(R.string.booking_request_rejected);
                break;
            case "booking_request_approved":
                title = mActivity.getString(R.string.booking_request_approved);
                break;
        }
        return title;
    }

    /**
     * The callbacks only give feedback: a log line on success, a toast on failure or error.
     */
    private void performReadMessage(int idNot) {
        NotificationsAPI.setNotificationAsRead(idNot, new NotificationsAPI.VolleyCallback2() {
            @Override
            public void onSuccess(boolean res) {
                Log.d("Obsaza", "Success!");
            }

            @Override
            public void onFailure() {
                Toast.makeText(App.getInstance(), "Server or Network error",
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError errorMsg) {
                String error = "Error on Obsaza Server";
                // With no error object the fixed text is shown; otherwise the server message is
                // shown and also logged to Crashlytics.
                if (errorMsg != null) error = Utils.toString(errorMsg.getErrorMessage());
                Toast.makeText(App.getInstance(), error, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().log(error);
            }
        });
    }

}
