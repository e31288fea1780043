/*
 * Backs a RecyclerView of parking space cards, each showing a name, a street address, a picture
 * and a booking button. Binding fills the card from the ParkingSpace at that position and wires a
 * tap that opens SingleParkingSpace for it. The list is owned by the adapter: addAllItens fills it
 * and clearAll empties it.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.SingleParkingSpace;
import com.obsaza.helper.ItemTouchHelperViewHolder;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.ImageUtils;
import com.obsaza.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HorizontalParkingSpaceAdapter extends RecyclerView.Adapter<HorizontalParkingSpaceAdapter.ItemViewHolder> {
	private Activity mActivity;

	private final List<ParkingSpace> mItems = new ArrayList<ParkingSpace>();
	
	public HorizontalParkingSpaceAdapter(Activity context) {
		mActivity = context;
	}

	public void clearAll() {
		if (mItems != null) {
			mItems.clear();
			notifyDataSetChanged();
		}
	}

	public void addAllItens(List<ParkingSpace> list) {
		// Appends without notifying, so the caller has to call notifyDataSetChanged before new
		// cards appear.
		mItems.addAll(list);
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.row_place_grid, parent, false);
		ItemViewHolder vh = new ItemViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		// Rows are bound by position straight from mItems, so they keep the order in which
		// addAllItens appended them.
		ParkingSpace obj = mItems.get(position);
		holder.name.setText(obj.getName());
		holder.address.setText(obj.getStreetAddress());

		// Instant-booking spaces show the lightning icon and the btn_book_now text. Other spaces
		// hide the icon and use the request_to_book text. Both branches set both views, since a
		// recycled card may come from the other kind.
		if (obj.getInstantBooking()) {
			holder.lighting.setVisibility(View.VISIBLE);
			holder.btn.setText(mActivity.getString(R.string.btn_book_now));			
		} else {
			holder.lighting.setVisibility(View.GONE);
			holder.btn.setText(mActivity.getString(R.string.request_to_book));
		}

		// The picture comes from the first image of the space. If that yields nothing, the
		// featured preview URL is tried next.
		String pathImage = ImageUtils.getFirstImageOnly(obj);
		if (!Utils.toString(pathImage).isEmpty()) {
			Picasso.with(mActivity).load(pathImage).placeholder(null).into(holder.image);
		} else {
			pathImage = Utils.toString(obj.getFeaturedImagePreviewUrl());
			// Without either URL nothing is loaded: the card's pending load is cancelled and its
			// picture cleared.
			Picasso.with(mActivity).load(pathImage.isEmpty() ? null : pathImage).placeholder(null).into(holder.image);
		}
		
		// The listener is replaced on each bind so that a recycled card opens the space it now
		// shows.
		holder.cardView.setOnClickListener(new OnClickRowListener(obj));
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
		public final CardView cardView;

		public final ImageView image;
		public final TextView name;
		public final TextView address;
		public final ImageView lighting;
		public final Button btn;
		
		public ItemViewHolder(View itemView) {
			super(itemView);
			cardView = (CardView)itemView.findViewById(R.id.card_view);
			image = (ImageView) itemView.findViewById(R.id.iv_PlaceImg);
			name = (TextView) itemView.findViewById(R.id.tv_PlaceName);
			address = (TextView) itemView.findViewById(R.id.tv_Address);
			lighting = (ImageView) itemView.findViewById(R.id.iv_lighting);
			btn = (Button) itemView.findViewById(R.id.btn);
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

	public class OnClickRowListener implements View.OnClickListener {
		ParkingSpace mObj;

		public OnClickRowListener(ParkingSpace data) {
			mObj = data;
		}

		@Override
		public void onClick(View v) {
			// The tapped space is stored in the shared App field and also passed by id, and
			// SingleParkingSpace is opened with is_preview set to false.
			App.currentParkingSpace = mObj;
			Intent mIntent = new Intent(mActivity, SingleParkingSpace.class);
			mIntent.putExtra("is_preview", false);
			mIntent.putExtra("parking_id", mObj.getId());
			mActivity.startActivity(mIntent);

			mActivity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
		}
	}
	
}
