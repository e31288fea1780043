/*
 * Feeds a ViewPager with one page per gallery image. Each page is inflated from image_gallery,
 * added to the pager's container and returned as its own key. That is why isViewFromObject
 * compares by identity and destroyItem removes the key object as a view.
 */
package com.obsaza.adapter;

import android.content.Context;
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

public class GalleryImagesAdapter extends PagerAdapter {
    private List<Image> mList;
    private Context ctx;
    
    public GalleryImagesAdapter(Context ctx, List<Image> list){
        this.ctx = ctx;
        this.mList = list;
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	Image obj = mList.get(position);
    	
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View layout = inflater.inflate(R.layout.image_gallery, container, false);
        
        ImageView iv = (ImageView) layout.findViewById(R.id.iv);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // The medium style is used when image styles exist; otherwise the plain image URL is used.
        // An empty path leaves the freshly inflated page blank.
        String pathImage = (obj.getImageStyles() != null)? obj.getImageStyles().getMedium() : obj.getImage();
        if (!Utils.toString(pathImage).isEmpty()) Picasso.with(ctx).load(pathImage).placeholder(null).into(iv);
        
        container.addView(layout);
        return layout;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
