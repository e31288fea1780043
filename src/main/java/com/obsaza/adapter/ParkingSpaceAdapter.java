/*
 * Shows parking spaces in rows over the caller's list, which add and clean change without
 * redrawing. Each bind resets every field of a possibly recycled row: name, street address, a
 * price text from ParkingSpacesAPI.getMarkerPrice, a lighting icon shown only for instant-booking
 * spaces, and a Picasso-loaded preview image. A tap stores the space in App.currentParkingSpace,
 * then opens SingleParkingSpace with is_preview set to false and the space id, sliding in from the
 * left.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.SingleParkingSpace;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ParkingSpaceAdapter extends BaseAdapter {
    private Activity mActivity;
    /**
     * Held by reference, so add and clean change the caller's list; callers must call
     * notifyDataSetChanged afterward.
     */
    private List<ParkingSpace> mList;

    /**
     * Captures one space per bind, so a tap always opens the space the row shows at that moment.
     */
    public class OnClickRowListener implements View.OnClickListener {
        ParkingSpace mObj;

        public OnClickRowListener(ParkingSpace obj) {
            mObj = obj;
        }

        @Override
        public void onClick(View v) {
            // Set before startActivity, so the shared field already holds this space when
            // SingleParkingSpace starts.
            App.currentParkingSpace = mObj;
            Intent intent = new Intent(mActivity, SingleParkingSpace.class);
            intent.putExtra("is_preview", false);
            intent.putExtra("parking_id", mObj.getId());
            mActivity.startActivity(intent);
            // Must follow startActivity to apply the slide animation to this transition.
            mActivity.overridePendingTransition(R.anim.switch_activity_left_in,
                    R.anim.switch_activity_left_out);
        }
    }


    public ParkingSpaceAdapter(Activity activity, List<ParkingSpace> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    public void add(ParkingSpace pSpace) {
        if (mList != null) mList.add(pSpace);
    }

    public void clean() {
        if (mList != null) mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ParkingSpace getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        ParkingSpace obj = getItem(position);

        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Fetched per newly inflated row; recycled rows skip it.
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.row_place_grid, null, false);
            holder.rowView = vi.findViewById(R.id.ll_RowView);
            holder.image = vi.findViewById(R.id.iv_PlaceImg);
            holder.name = vi.findViewById(R.id.tv_PlaceName);
            holder.address = vi.findViewById(R.id.tv_Address);
            holder.price = vi.findViewById(R.id.tv_Price);
            holder.lighting = vi.findViewById(R.id.iv_Lighting);
            vi.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        holder.name.setText(obj.getName());
        holder.address.setText(obj.getStreetAddress());
        String markerPrice = ParkingSpacesAPI.getMarkerPrice(obj);
        holder.price.setText(markerPrice);
        // Both branches run so a recycled row never keeps the icon of an instant-booking space it
        // showed before.
        if (obj.getInstantBooking()) holder.lighting.setVisibility(View.VISIBLE);
        else holder.lighting.setVisibility(View.GONE);
        String imgUrl = Utils.toString(obj.getFeaturedImagePreviewUrl());
        // When the URL is empty, a pending load into a reused row is cancelled and its picture
        // cleared.
        if (!Utils.toString(imgUrl).isEmpty())
            Picasso.with(mActivity).load(imgUrl).placeholder(null).into(holder.image);
        else {
            Picasso.with(mActivity).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }

        // A fresh listener each bind replaces the one left from the row's earlier space.
        holder.rowView.setOnClickListener(new OnClickRowListener(obj));

        return vi;
    }

    public static class ViewHolder {
        LinearLayout rowView;
        ImageView image, lighting;
        TextView name, address, price;
    }

}
