/*
 * Shows a user's bookings as rows in a list view. Each row's card is filled with a parking status
 * view, a dash-dotted divider and a from/to view, all built from the booking at that position.
 * Tapping a row opens the booking's detail screen, or a payment-pending dialog for unpaid
 * bookings. Items are appended through addItem, which refreshes the list at once.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obsaza.R;
import com.obsaza.activity.MyBookingActivity;
import com.obsaza.model.Booking;
import com.obsaza.util.DialogUtil;
import com.obsaza.widget.FromToView;
import com.obsaza.widget.ParkingStatusInfoView;

import java.util.ArrayList;

public class BookingsAdapter extends BaseAdapter {
	private ArrayList<Booking> mData = new ArrayList<>();
	private LayoutInflater mInflater;
	private Activity mActivity;
	
	/**
	 * The activity is kept because the row views, the payment dialog and the detail screen launch
	 * all need it as their context.
	 */
	public BookingsAdapter(Activity context) {
		mActivity = context;
		mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(final Booking booking) {
		mData.add(booking);
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Booking obj = getItem(position);
		obj.getParkingSpace();
		getItemViewType(position);

		ViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.row_my_booking, null);
			holder.holderRowView = (RelativeLayout) rowView.findViewById(R.id.root_view);
			holder.contentCard = (LinearLayout) rowView.findViewById(R.id.ll_content_card);
		
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// A recycled row still holds the child views of the booking it showed before, so the card
		// is emptied and rebuilt on every call.
		holder.contentCard.removeAllViews();

		View vehicleInfoView = new ParkingStatusInfoView(mActivity, obj);
		// Padding values are in pixels, 12 on each side.
		vehicleInfoView.setPadding(12, 0, 12, 0);
		holder.contentCard.addView(vehicleInfoView);

		View divider = mInflater.inflate(R.layout.dash_dotted,null, false);
		holder.contentCard.addView(divider);

		FromToView fromToView = new FromToView(mActivity, obj);
		fromToView.setPadding(12, 0, 12, 0);
		holder.contentCard.addView(fromToView);

		holder.holderRowView.setClickable(true);
		holder.holderRowView.setOnClickListener(new MyClickListener(obj));
		
		return rowView;
	}

	public static class ViewHolder {
		RelativeLayout holderRowView;
		LinearLayout contentCard;
	}

	
	public class MyClickListener implements View.OnClickListener {
		Booking mObj;
		
		public MyClickListener(Booking data) {
			mObj = data;
		}

		@Override
		public void onClick(View v) {
			// The status check ignores case, so "PAYMENT_PENDING" also stops the detail screen
			// from opening. Only the booking id travels to MyBookingActivity, as the "booking_id"
			// extra.
			if (mObj.getStatus().equalsIgnoreCase("payment_pending")) {
				DialogUtil.openDialogPaymentPending(mActivity);
				return;
			}		
			Intent mIntent = new Intent(mActivity, MyBookingActivity.class);
			mIntent.putExtra("booking_id", mObj.getId());
			mActivity.startActivity(mIntent);
			mActivity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
		}

	}

}
