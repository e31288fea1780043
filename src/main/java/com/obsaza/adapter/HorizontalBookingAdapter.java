/*
 * Backs a RecyclerView of booking cards that uses the same row_my_booking layout as
 * BookingsAdapter. Each bind clears the card and rebuilds it from a parking status view, a
 * dash-dotted divider and a FromToView2. Tapping a card opens the booking detail or, for unpaid
 * bookings, the payment-pending dialog. The holder also tints the row while an item-touch helper
 * has it selected.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obsaza.R;
import com.obsaza.activity.MyBookingActivity;
import com.obsaza.helper.ItemTouchHelperViewHolder;
import com.obsaza.model.Booking;
import com.obsaza.util.DialogUtil;
import com.obsaza.widget.FromToView2;
import com.obsaza.widget.ParkingStatusInfoView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalBookingAdapter extends RecyclerView.Adapter<HorizontalBookingAdapter.ItemViewHolder> {
	private LayoutInflater mInflater;
	/**
	 * Final and owned by the adapter. Callers fill it through addItem or addAllItens and empty it
	 * through clearAll.
	 */
	private final List<Booking> mItems = new ArrayList<Booking>();
	private Activity mActivity;

	public HorizontalBookingAdapter(Activity context) {
		mActivity = context;
		mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clearAll() {
		if (mItems != null) {
			mItems.clear();
			notifyDataSetChanged();
		}
	}

	public void addAllItens(List<Booking> list) {
		// No change notification is sent, so the caller must call notifyDataSetChanged after
		// adding a batch.
		mItems.addAll(list);
	}

	public void addItem(Booking obj) {
		mItems.add(obj);
		notifyDataSetChanged();
	}

	public List<Booking> getListItems(){
		// Returns the live list itself; edits made through it send no change notification.
		return mItems;
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.row_my_booking, parent, false);
		ItemViewHolder vh = new ItemViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		Booking obj = mItems.get(position);

		// Recycled holders still carry the views of their previous booking
		holder.contentCard.removeAllViews();

		View vehicleInfoView = new ParkingStatusInfoView(mActivity, obj);
		// Padding is 12 pixels on each side.
		vehicleInfoView.setPadding(12, 0, 12, 0);
		holder.contentCard.addView(vehicleInfoView);

		// With a null root, each bind inflates a fresh divider that stays detached until addView
		// places it in the card.
		View divider = mInflater.inflate(R.layout.dash_dotted,null, false);
		holder.contentCard.addView(divider);

		FromToView2 fromToView = new FromToView2(mActivity, obj);
		fromToView.setPadding(12, 0, 12, 0);
		holder.contentCard.addView(fromToView);
		
		holder.holderRowView.setClickable(true);
		holder.holderRowView.setOnClickListener(new MyClickListener(obj));
	}
	
	public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
		public final RelativeLayout holderRowView;
		public final LinearLayout contentCard;

		public ItemViewHolder(View itemView) {
			super(itemView);
			holderRowView = (RelativeLayout) itemView.findViewById(R.id.root_view);			
			contentCard = (LinearLayout) itemView.findViewById(R.id.ll_content_card);
		}

		@Override
		public void onItemSelected() {
			// Light gray marks the row while the touch helper has it selected; onItemClear
			// restores a transparent background.
			itemView.setBackgroundColor(Color.LTGRAY);
		}

		@Override
		public void onItemClear() {
			itemView.setBackgroundColor(Color.TRANSPARENT);
		}
	}


	public class MyClickListener implements View.OnClickListener {
		Booking mObj;
		
		public MyClickListener(Booking data) {
			mObj = data;
		}

		@Override
		public void onClick(View v) {
			// The status match ignores case. Every other booking opens MyBookingActivity, which
			// receives only the id, under the "booking_id" extra.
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
