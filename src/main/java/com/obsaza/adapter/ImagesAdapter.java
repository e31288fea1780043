/*
 * Feeds a ViewPager with image pages, each inflated from image_gallery and filled through Picasso
 * with the thumb-style URL of an Image. instantiateItem adds each page to the container and
 * destroyItem removes it. The inflated view itself serves as the page key, which isViewFromObject
 * checks by identity.
 */
package com.obsaza.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.obsaza.R;
import com.obsaza.model.Image;
import com.obsaza.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImagesAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    private List<Image> mList;

    public ImagesAdapter(Context context, List<Image> list) {
        mContext = context;
        mList = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in the new list by reference without notifying the pager, and getCount reads from it
     * the next time the pager asks.
     */
    public void addList(List<Image> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 62% of the pager's width, so part of the next page stays visible.
        return 0.62f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Clamps out-of-range positions to the last item, so position 5 in a list of 3 returns index
     * 2, and a null or empty list returns null.
     */
    public Image getItem(int position) {
        if (mList != null && mList.size() > 0) {
            if (position < mList.size()) {
                return mList.get(position);
            } else {
                return mList.get(mList.size() - 1);
            }
        } else {
            return null;
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        final Image obj = getItem(position);
        final View itemView = mLayoutInflater.inflate(R.layout.image_gallery, container, false);

        ImageView imageView = itemView.findViewById(R.id.iv);

        String imageUrl = obj.getImageStyles().getThumb();
        if (!Utils.toString(imageUrl).isEmpty())
            Picasso
                    .with(mContext)
                    .load(imageUrl)
                    .placeholder(null)
                    .into(imageView);

        container.addView(itemView);

        // view page click listener
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A page click only logs its position.
                Log.i("Obsaza", "This page was clicked: " + position);

            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
