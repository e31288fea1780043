/*
 * Shows the images of the parking space held in App.currentParkingSpace as swipeable full-screen
 * pages. The back arrow and the back key both leave with the same slide animation.
 */
package com.obsaza.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.adapter.GalleryImagesAdapter;
import com.obsaza.model.Image;
import com.obsaza.model.ParkingSpace;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class GalleryFullscreenActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_gallery);

        mIvBack = (ImageView) findViewById(R.id.iv_Back);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        mIvBack.setOnClickListener(onClickBackButton);

        setUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
    }

    private View.OnClickListener onClickBackButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The arrow is routed through onBackPressed so that it gets the same exit transition
            // as the back key.
            onBackPressed();
        }
    };

    private void setUI() {
        // The space is read from shared static state rather than from the launching Intent, so it
        // must be set before this screen opens.
        ParkingSpace currentParkingSpace = App.currentParkingSpace;

        // getImages() must not be null here. When there is no space or the list is empty, the
        // pager gets no adapter and shows nothing.
        if(currentParkingSpace != null && currentParkingSpace.getImages().size() > 0) {
            List<Image> images = currentParkingSpace.getImages();
            GalleryImagesAdapter galleryImagesAdapter = new GalleryImagesAdapter(this, images);
            mViewPager.setAdapter(galleryImagesAdapter);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
