/*
 * Shows search results in a RecyclerView, each either a parking space or a plain place found by
 * id. Parking-space rows show the id, name, street address and a preview photo; place rows hide
 * the id, name and photo and show only the place address. A tap saves the item to search history
 * through SaveLocal, then either opens SingleParkingSpace or asks the hosting SearchActivity to
 * look up the place id. clearAll and addItem do not redraw, so the caller must call
 * notifyDataSetChanged after changing results.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsaza.R;
import com.obsaza.activity.SearchActivity;
import com.obsaza.activity.SingleParkingSpace;
import com.obsaza.core.SearchedItem;
import com.obsaza.helper.ItemTouchHelperViewHolder;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ItemViewHolder> {

    /**
     * Final and never reassigned, so the null checks below always pass.
     */
    private final List<SearchedItem> mItems = new ArrayList<>();
    private Activity mActivity;


    public SearchAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Empties the results without notifying; the old rows stay until the caller redraws.
     */
    public void clearAll() {
        if (mItems != null) mItems.clear();
    }

    public void addItem(SearchedItem si) {
        if (mItems != null) mItems.add(si);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.row_item_search, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final SearchedItem searchedItem = mItems.get(position);
        // A null parking space marks a place result; both branches set all three views' visibility
        // because holders are reused across both kinds.
        if (searchedItem.getParkingSpace() == null) {
            holder.mTvId.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
            holder.photo.setVisibility(View.GONE);
            holder.address.setText(searchedItem.getPlaceAddress());
        } else {
            holder.mTvId.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.photo.setVisibility(View.VISIBLE);
            ParkingSpace parkingSpace = searchedItem.getParkingSpace();
            // Appending "" turns the id into text before it is set.
            holder.mTvId.setText(parkingSpace.getId() + "");
            holder.name.setText(parkingSpace.getName());
            holder.address.setText(parkingSpace.getStreetAddress());
            String imgUrl = parkingSpace.getFeaturedImagePreviewUrl();
            imgUrl = Utils.toString(imgUrl);
            // An empty URL cancels a pending load into a reused holder and clears its picture.
            if (!imgUrl.isEmpty())
                Picasso.with(mActivity).load(imgUrl).placeholder(null).into(holder.photo);
            else {
                Picasso.with(mActivity).cancelRequest(holder.photo);
                holder.photo.setImageDrawable(null);
            }
        }
        // Rebinding replaces the listener, so a tap acts on the item the holder now shows.
        holder.rootView.setOnClickListener(new MyClickListener(searchedItem));
    }

    public class MyClickListener implements View.OnClickListener {
        SearchedItem mObj;

        public MyClickListener(SearchedItem obj) {
            mObj = obj;
        }

        @Override
        public void onClick(View v) {
            ParkingSpace parkingSpace = mObj.getParkingSpace();
            // Saved before navigation, so parking spaces and places both enter the history.
            SaveLocal.saveInHistorySearched(mObj);
            if (parkingSpace != null) {
                Intent intent = new Intent(mActivity, SingleParkingSpace.class);
                intent.putExtra("is_preview", false);
                intent.putExtra("parking_id", parkingSpace.getId());
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.switch_activity_left_in,
                        R.anim.switch_activity_left_out);
            } else {
                // The cast needs the hosting activity to be a SearchActivity; any other host
                // throws ClassCastException here.
                String placeId = mObj.getPlaceId();
                ((SearchActivity) mActivity).performPlaceById(placeId);
            }
        }
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        public final LinearLayout rootView;
        public ImageView photo;
        public TextView mTvId, name, address;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.root_view);
            photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            mTvId = (TextView) itemView.findViewById(R.id.tv_id);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            address = (TextView) itemView.findViewById(R.id.tv_full_address);
        }

        @Override
        public void onItemSelected() {
            // Light gray while a touch helper has the row selected.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

    }

}
