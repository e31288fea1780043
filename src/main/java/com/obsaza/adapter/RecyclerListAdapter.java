/*
 * Drives a reorderable photo grid in a RecyclerView from a list of Image it owns. addItem and
 * clearAll change the list and redraw it all, while onItemMove, called through
 * ItemTouchHelperAdapter during a drag, moves one entry and animates only that move. Binding loads
 * the photo with Picasso, puts the image id in the view's tag, and reports any touch-down to the
 * OnDragStartListener so a drag can begin at once. The x button reads that tag and passes the id
 * and this adapter to DialogUtil.openDialogToDeletePhoto. getListItems returns the live list, so
 * it reflects the current drag order.
 */
package com.obsaza.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obsaza.R;
import com.obsaza.helper.ItemTouchHelperAdapter;
import com.obsaza.helper.ItemTouchHelperViewHolder;
import com.obsaza.model.Image;
import com.obsaza.util.DialogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Final and never replaced; getListItems hands out this same list.
     */
    private final List<Image> mItems = new ArrayList<>();
    private Activity mActivity;
    private final OnDragStartListener mDragStartListener;


    public RecyclerListAdapter(Activity activity, OnDragStartListener dragStartListener) {
        mActivity = activity;
        mDragStartListener = dragStartListener;
    }

    public void clearAll(){
        mItems.clear();
        notifyDataSetChanged();
    }

    public void addItem(Image img) {
        mItems.add(img);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it skip the adapter's notifications.
     */
    public List<Image> getListItems(){
        return mItems;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_photo_grid, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final Image img = mItems.get(position);
        String photoUrl = img.getImage();
        Picasso.with(mActivity).load(photoUrl).into(holder.imageView);
        // Set on every bind so the listener refers to the holder now shown.
        holder.imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN starts a drag; move and up events pass through.
                    mDragStartListener.onDragStarted(holder);
                }
                // Returning false leaves the event unconsumed, so the view's other touch handling
                // still runs.
                return false;
            }
        });
        // The x click handler reads this tag and casts it to String, so the id stored here must be
        // a String.
        holder.imageView.setTag(img.getId());
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove, then insert at the target: moving 0 to 2 in [A, B, C] gives [B, C] and then [B,
        // C, A].
        final Image prev = mItems.remove(fromPosition);
        mItems.add(toPosition, prev);
        notifyItemMoved(fromPosition, toPosition);
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        public final ImageView imageView, x;


        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            x = (ImageView) itemView.findViewById(R.id.x);
            // Installed once per holder; it reads the tag at click time, so it acts on whichever
            // image is bound then.
            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String imgId = (String) imageView.getTag();
                    DialogUtil.openDialogToDeletePhoto(mActivity, imgId, RecyclerListAdapter.this);
                }
            });
        }

        @Override
        public void onItemSelected() {
            // Light gray while the row is being dragged.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Clears the drag highlight once the item is released.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    /**
     * Told which holder's photo got a touch-down.
     */
    public interface OnDragStartListener {
        void onDragStarted(RecyclerView.ViewHolder viewHolder);
    }

}
