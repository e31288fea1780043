/*
 * Shows popular locations as clickable cards in a RecyclerView, each card with a label and an
 * optional image loaded through Picasso. The owner appends items in bulk and wipes them with
 * clearAll, and binding reads straight from the internal list by adapter position. Tapping a card
 * writes the location's label and coordinates into static fields on App and asks the host activity
 * to switch to view 0, so the host activity must be a MainActivity.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.helper.ItemTouchHelperViewHolder;
import com.obsaza.model.PopularLocation;
import com.obsaza.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HorizontalPopularLocationAdapter extends RecyclerView.Adapter<HorizontalPopularLocationAdapter.ItemViewHolder> {
    /**
     * Final and created here, so it is never null, and only this adapter's methods change its
     * contents.
     */
    private final List<PopularLocation> mItems = new ArrayList<>();

    private Activity mActivity;

    @SuppressWarnings("ConstantConditions")
    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final CardView cardView;
        public final ImageView image;
        public final TextView label;

        public ItemViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view);
            image = v.findViewById(R.id.iv_image);
            label = v.findViewById(R.id.tv_label);

        }

        /**
         * Both touch-helper callbacks, selected and cleared, give the row a light grey background.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    public HorizontalPopularLocationAdapter(Activity activity) {
        mActivity = activity;
    }

    public void clearAll() {
        if (mItems != null) {
            mItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller has to refresh the adapter
     * before the new cards appear.
     */
    public void addAllItens(List<PopularLocation> list) {
        mItems.addAll(list);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_popular_location, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        PopularLocation obj = mItems.get(position);
        holder.label.setText(obj.getLabelText());

        String imageUrl = obj.getImageUrl();
        // Utils.toString lets a null URL be treated like an empty one, and in either case no image
        // load is started.
        if (!Utils.toString(imageUrl).isEmpty())
            Picasso
                    .with(mActivity)
                    .load(imageUrl)
                    .placeholder(null)
                    .into(holder.image);

        // A new listener is attached on every bind, so a recycled card always opens the location
        // it currently shows.
        holder.cardView.setOnClickListener(new OnClickRowListener(obj));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class OnClickRowListener implements View.OnClickListener {
        PopularLocation mObj;
        public OnClickRowListener(PopularLocation obj){
            mObj = obj;
        }
        @Override
        public void onClick(View v) {
            App.searchedName = mObj.getLabelText();
            // The location list is read as latitude at index 0 and longitude at index 1, which
            // matches the LatLng constructor order, and a list with fewer than two entries fails
            // here.
            App.searchedLatLng = new LatLng(mObj.getLocation().get(0), mObj.getLocation().get(1));
            ((MainActivity) mActivity).displayView(0);
        }
    }


}
