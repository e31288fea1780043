/*
 * Shows the images of the parking space held in App.currentParkingSpace as swipeable pages, and
 * each page opens a full-screen gallery when tapped. setUI reads that static field once, so it
 * must be set before the view is created.
 */
package com.obsaza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.GalleryFullscreenActivity;
import com.obsaza.adapter.GalleryImagesAdapter;
import com.obsaza.model.Image;
import com.obsaza.model.ParkingSpace;

import java.util.List;

public class PhotosViewFragment extends Fragment {

    private ViewPager mViewPager;

    public static final PhotosViewFragment newInstance() {
        PhotosViewFragment f = new PhotosViewFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_photos_view, null);

        mViewPager = rootView.findViewById(R.id.pager);

        setUI();

        return rootView;
    }

    private void setUI() {
        ParkingSpace parkingSpace = App.currentParkingSpace;

        // With no space, or a space with no images, the pager gets no adapter and stays empty.
        if (parkingSpace != null && parkingSpace.getImages().size() > 0) {
            List<Image> imagesList = parkingSpace.getImages();
            // A tap on a photo opens the full-screen gallery over the same images.
            mViewPager.setAdapter(new GalleryImagesAdapter(getActivity(), imagesList) {
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View page = (View) super.instantiateItem(container, position);
                    // The intent carries no extras, not even the position of the tapped page.
                    page.setOnClickListener(v -> startActivity(new Intent(getActivity(), GalleryFullscreenActivity.class)));
                    return page;
                }
            });
        }
    }
}
