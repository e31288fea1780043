/*
 * Renders a conversation as chat bubbles in a list view. Each row compares the message author's id
 * with the signed-in user's id. The user's own messages get a blue bubble, white text, the avatar
 * on the sender side and a right-aligned date. Other messages get a gray bubble, grey text, the
 * avatar on the replier side and a left-aligned date. Under every bubble the creation time is
 * shown relative to now.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.model.ConversationMessage;
import com.obsaza.util.DateUtils;
import com.obsaza.util.Utils;
import com.obsaza.widget.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

public class ConversationMessagesAdapter extends BaseAdapter {
	private List<ConversationMessage> mData;
	private LayoutInflater mInflater;
	private Activity mActivity;
	
	public ConversationMessagesAdapter(Activity context, List<ConversationMessage> datas) {
		mActivity = context;
		// The caller's list is stored by reference, so the caller and addItem both work on this
		// same list.
		mData = datas;
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(final ConversationMessage data) {
		// No notifyDataSetChanged here: the list view only redraws after the caller notifies the
		// adapter.
		mData.add(data);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ConversationMessage getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConversationMessage obj = getItem(position);

		ViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.row_bubble_conversation_messages, null);
			holder.bubble = (RelativeLayout) rowView.findViewById(R.id.bubble);
			holder.photoSender = (ImageView) rowView.findViewById(R.id.user_sender);
			holder.photoReplier = (ImageView) rowView.findViewById(R.id.user_replier);
			holder.message = (TextView) rowView.findViewById(R.id.message_text);
			holder.date = (TextView) rowView.findViewById(R.id.date_time);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		holder.message.setText(obj.getBody());

		// Both ids start at -1 so that a failed lookup still leaves values to compare. If the
		// current-user lookup throws, both stay -1 and the message is drawn as the user's own. If
		// only the sender lookup throws, senderId stays -1 and the message is drawn as someone
		// else's, unless the user's own id is also -1.
		int currentUserId = -1;
		int senderId = -1;
		try {
			currentUserId = App.getCurrentUser().getUser().getId();
			senderId = obj.getUser().getId();
		} catch (Exception error) {
			// The failure is reported to Crashlytics and the row is still drawn.
			FirebaseCrashlytics.getInstance().recordException(error);
		}

		if (currentUserId == senderId) {
			try {
				String pathImage = obj.getUser().getAvatarUrl();
				pathImage = Utils.toString(pathImage);
				// Picasso is only called for a non-empty URL. Otherwise a pending load is cancelled
				// and the image view shows the default picture.
				if (!Utils.toString(pathImage).isEmpty())
					Picasso.with(mActivity).load(pathImage).transform(new CircleTransform()).placeholder(null).into(holder.photoSender);
				else {
					Picasso.with(mActivity).cancelRequest(holder.photoSender);
					holder.photoSender.setImageResource(R.drawable.default_profile_user);
				}

				// Both avatar views are set on every bind, since a recycled row may have been
				// showing the opposite side.
				holder.photoSender.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the hidden avatar's space in the layout.
				holder.photoReplier.setVisibility(View.INVISIBLE);

				holder.bubble.setBackgroundResource(R.drawable.bubble_blue);
				holder.message.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
				holder.date.setGravity(Gravity.RIGHT);
			} catch (Exception error) {
				FirebaseCrashlytics.getInstance().recordException(error);
			}
		} else {
			try {
				String pathImage = obj.getUser().getAvatarUrl();
				pathImage = Utils.toString(pathImage);
				if (!Utils.toString(pathImage).isEmpty())
					Picasso.with(mActivity).load(pathImage).transform(new CircleTransform()).placeholder(null).into(holder.photoReplier);
				else {
					Picasso.with(mActivity).cancelRequest(holder.photoReplier);
					holder.photoReplier.setImageResource(R.drawable.default_profile_user);
				}

				holder.photoSender.setVisibility(View.INVISIBLE);
				holder.photoReplier.setVisibility(View.VISIBLE);

				holder.bubble.setBackgroundResource(R.drawable.bubble_gray);
				holder.message.setTextColor(ContextCompat.getColor(mActivity, R.color.grey_text));
				holder.date.setGravity(Gravity.LEFT);

			} catch (Exception error) {
				FirebaseCrashlytics.getInstance().recordException(error);
			}
		}


		// createdAt is parsed as a UTC timestamp, then passed to Android's relative time
		// formatter, which measures it against the current clock.
		Date dateConv = DateUtils.formatDateTimeToDateObjectWithUTC(obj.getCreatedAt());

		long time = dateConv.getTime();
		CharSequence ago = android.text.format.DateUtils.getRelativeTimeSpanString(mActivity.getBaseContext(), time, true);

		holder.date.setText(ago);

		return rowView;
	}

	public static class ViewHolder {
		RelativeLayout bubble;

		ImageView photoSender;
		ImageView photoReplier;


		TextView message;
		TextView date;
	}
}
