/*
 * Shows a running HH:MM:SS count of the time elapsed since a check-in, updated once per second.
 * init turns the check-in value into the duration already elapsed, stored in timeSwapBuff, and
 * records a monotonic start instant. Each run of updateTimerThread adds the time since that
 * instant to the buffer, redraws the text and reposts itself on customHandler. Detaching from the
 * window clears the pending run, which stops the loop.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.lb.auto_fit_textview.AutoResizeTextView;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.util.DateUtils;
import com.obsaza.util.Utils;

import org.joda.time.Duration;

public class ClockTimerView extends LinearLayout {

    Activity mActivity;

    private View rootView;

    private AutoResizeTextView timerValue;

    private ImageView ivClock;

    private long startTime = 0L;
    /**
     * Created without a Looper argument, so the updates run on the thread that builds the view.
     */
    private Handler customHandler = new Handler();

    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;

    public ClockTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, "", false);
    }

    public ClockTimerView(Activity activity, String checkInUnix, boolean white) {
        super(activity);
        mActivity = activity;
        init(activity, checkInUnix, white);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        customHandler.removeCallbacksAndMessages(null);
    }

    private void init(Context context, String checkInUnix, boolean white) {
        rootView = inflate(context, R.layout.layout_parking_timer, this);

        timerValue = (AutoResizeTextView) findViewById(R.id.time);
        ivClock = (ImageView) findViewById(R.id.iv_clock);
        // White mode tints the text and the clock icon white; otherwise the icon is resized to a
        // 32 dp square.
        if (white) {
            int colorWhite = ContextCompat.getColor(App.getInstance(), R.color.white);
            timerValue.setTextColor(colorWhite);
            ivClock.setColorFilter(Color.argb(255, 255, 255, 255));
        } else {
            int size = Utils.dpToPx(context, 32);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            ivClock.setLayoutParams(lp);
        }
        // elapsedRealtime ignores wall-clock changes and keeps advancing during deep sleep.
        startTime = SystemClock.elapsedRealtime();

        Duration duration = DateUtils.getTimePassedSinceStarted(checkInUnix);
        setCurrentTimeSwapDurationHasStarted(duration);

        customHandler.postDelayed(updateTimerThread, 0);
    }

    private void setCurrentTimeSwapDurationHasStarted(Duration duration) {
        // Drops any fraction of a second from the elapsed duration before storing it as
        // milliseconds.
        int seconds = (int) duration.getStandardSeconds();
        timeSwapBuff = seconds * 1000L;
    }

    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            // Each tick measures from the fixed start instant rather than counting ticks, so late
            // or early reposts never add up to drift.
            timeInMilliseconds = SystemClock.elapsedRealtime() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;

            // Keeps whole seconds only; for example, 3725400 ms gives 3725.
            int secs = (int) (updatedTime / 1000);
            timerValue.setText(formatTime(secs));
            customHandler.postDelayed(this, 1000);
        }
    };

    private String formatTime(int secs) {
        // Hours do not wrap at 24: 3725 seconds shows 01:02:05, and 90000 seconds shows 25:00:00.
        int hours = secs / 3600;
        int minutes = (secs % 3600) / 60;
        int seconds = secs % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

}
