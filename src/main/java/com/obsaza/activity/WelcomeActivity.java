/*
 * Runs a six-slide onboarding pager and decides where the user goes after the last slide. Next
 * moves one page forward and Skip jumps to the last slide. On the last slide the Next button
 * becomes a get-started button. Pressing it there either just finishes, or, when the activity was
 * started with fromCheckerActivity true, first marks the first launch as done and opens
 * LauncherActivity. The adapter, the page listener and both click handlers all read the same
 * layouts array, and Back is ignored, so that final button is the way out.
 */
package com.obsaza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsaza.R;
import com.obsaza.util.AnalyticsUtils;
import com.obsaza.util.SaveLocal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private Button btnSkip, btnNext;

    private int[] layouts;
    /**
     * Stays false when the intent has no extras or no such key, because Bundle.getBoolean defaults
     * to false.
     */
    private boolean fromCheckerActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromCheckerActivity = extras.getBoolean("fromCheckerActivity");
        }

        viewPager = findViewById(R.id.view_pager);
        btnNext = findViewById(R.id.btn_next);
        btnSkip = findViewById(R.id.btn_skip);

        // The order here is the slide order, and its length is both the adapter's page count and
        // the last-page test in onPageSelected.
        layouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4,
                R.layout.welcome_slide5,
                R.layout.welcome_slide6 };

        // layouts must already be set here, since the adapter's getCount and instantiateItem index
        // into it.
        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // onPageSelected does not fire for the initial page, so this sets the size the first slide
        // shows with.
        btnNext.setTextSize(14);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, on the last slide (index 5) this gives 6, which equals
                // layouts.length, so the else branch leaves the onboarding instead of paging.
                int current = getItem(+1);
                if (current < layouts.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    if (fromCheckerActivity) {
                        // Only the checker path records that the first launch is over before
                        // opening the launcher.
                        SaveLocal.setFirstTimeLaunch(false);
                        Intent intent = new Intent(WelcomeActivity.this, LauncherActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        finish();
                    }


                }
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps an index past the end to its last page (index 5 here). That
                // fires onPageSelected, which shows get-started and hides Skip; it does not leave
                // the activity.
                viewPager.setCurrentItem(layouts.length);
            }
        });

        AnalyticsUtils.trackScreenView(this, "Onboarding Screens");
    }

    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // on the last slide show the get-started text and hide the skip button
            if (position == layouts.length - 1) {
                btnNext.setText(getString(R.string.welcome_get_started));
                btnNext.setTextSize(14);
                btnSkip.setVisibility(View.GONE);
            } else {
                // Needed when the user swipes back from the last slide, so the Next label, its
                // smaller size and Skip come back.
                btnNext.setText(getString(R.string.btn_next).toUpperCase());
                btnNext.setTextSize(12);
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Builds each slide view when the pager asks for a position and removes it when the pager
     * drops it.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching so the view can be added explicitly and returned as the
            // page's key object.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page's key object is the view itself, so identity is the match.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }


    @Override
    public void onBackPressed() {
        //disable the back button
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
