/*
 * Lists conversations in a ListView, each row showing a circular photo, a name, the subject and
 * the creation time relative to now. Unread conversations are drawn at full opacity with padding
 * around the photo, and read ones are dimmed to half opacity. Tapping a row marks an unread
 * conversation read, lowers the unread count kept on the current user, and opens
 * ConversationMessagesActivity for that conversation id.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.messages.ConversationMessagesActivity;
import com.obsaza.model.Conversation;
import com.obsaza.util.DateUtils;
import com.obsaza.util.Utils;
import com.obsaza.widget.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

/**
 * Builds messages listing
 */
public class MessagesAdapter extends BaseAdapter {
    private List<Conversation> mData;
    private LayoutInflater mInflater;
    private Activity mActivity;

    /**
     * Constructor
     *
     * @param activity   Activity
     * @param data       Data List
     */
    public MessagesAdapter(Activity activity, List<Conversation> data) {
        mActivity = activity;
        // Keeps the caller's list by reference, so both addItem and outside changes show up once
        // the adapter is notified.
        mData = data;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends without notifying the ListView, so the caller has to refresh it.
     */
    public void addItem(Conversation item) {
        mData.add(item);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Conversation getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Conversation obj = getItem(position);

        // Each row is inflated once and its child views are cached in a ViewHolder tag, which
        // recycled rows reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_messages, null);
            holder.rowView = convertView.findViewById(R.id.root_view);
            holder.framePhoto = convertView.findViewById(R.id.frame_photo);
            holder.photo = convertView.findViewById(R.id.user_photo);
            holder.title = convertView.findViewById(R.id.user_name);
            holder.message = convertView.findViewById(R.id.message_text);
            holder.date = convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String photoUrl = Utils.toString(obj.getMessageImage());
        // photoUrl has already passed through Utils.toString, so this check treats null and empty
        // URLs alike.
        if (!Utils.toString(photoUrl).isEmpty())
            Picasso
                    .with(mActivity)
                    .load(photoUrl)
                    .transform(new CircleTransform())
                    .placeholder(null)
                    .into(holder.photo);
        else {
            // Cancelling first stops a load started for an earlier conversation in this recycled
            // row from landing after the default image is set.
            Picasso.with(mActivity).cancelRequest(holder.photo);
            holder.photo.setImageResource(R.drawable.default_profile_user);
        }

        holder.title.setText(obj.getMessageName());
        holder.message.setText(obj.getSubject());

        // The creation timestamp is parsed as UTC before it is turned into a relative phrase.
        Date dCreatedDate = DateUtils.formatDateTimeToDateObjectWithUTC(obj.getCreatedAt());
        long mili = dCreatedDate.getTime();
        CharSequence timeago = android.text.format.DateUtils.getRelativeTimeSpanString(mActivity.getBaseContext(), mili, true);
        holder.date.setText(timeago.toString());

        // Padding of 4 pixels around the photo exposes the frame behind it for unread rows, and
        // both branches set padding and alpha so recycled rows do not keep stale values.
        if (!obj.getRead()) {
            holder.framePhoto.setPadding(4, 4, 4, 4);
            holder.rowView.setAlpha(1.0f);
        } else {
            holder.framePhoto.setPadding(0, 0, 0, 0);
            holder.rowView.setAlpha(0.5f);
        }

        holder.rowView.setClickable(true);
        holder.rowView.setOnClickListener(new MyClickListener(obj));

        return convertView;
    }

    public static class ViewHolder {
        LinearLayout rowView;
        FrameLayout framePhoto;
        ImageView photo;
        TextView title;
        TextView message;
        TextView date;
    }

    public class MyClickListener implements View.OnClickListener {
        Conversation mObj;

        public MyClickListener(Conversation obj) {
            mObj = obj;
        }

        @Override
        public void onClick(View v) {
            // Reduce UnreadMessagesCount: lowers the count cached on the current user by one for an
            // unread conversation, which then counts as read, so a second tap lowers it no further.
            if (!mObj.getRead()) {
                int countUnreadMessage = App.getCurrentUser().getUser().getStatistics().getUnreadMessagesCount();
                countUnreadMessage--;
                App.getCurrentUser().getUser().getStatistics().setUnreadMessagesCount(countUnreadMessage);
                mObj.setRead(true);
            }

            // Only the conversation id is passed, under the key "conversation_id".
            Intent intent = new Intent(mActivity, ConversationMessagesActivity.class);
            intent.putExtra("conversation_id", mObj.getId());
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);

        }
    }
}
