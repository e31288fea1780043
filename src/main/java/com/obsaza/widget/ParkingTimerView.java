/*
 * Shows a running clock for the signed-in user's active parking check-in and opens the digital
 * parking screen on tap. init hides the view and, when a user is signed in, polls the digital
 * parking pass at once and then every 12 seconds on a java.util.Timer thread. The first reply
 * carrying a check-in time shows the view and adds a ClockTimerView. A reply with an empty time
 * hides the view again. The timer is cancelled when the view leaves the window.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.api.QRCodeAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.DigitalParkingPass;
import com.obsaza.util.IntentUtils;
import com.obsaza.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class ParkingTimerView extends LinearLayout {
    Activity mActivity;
    private View rootView;

    private View buttonExit;
    private FrameLayout frameTimerView;

    /**
     * One Timer per view; cancel() in onDetachedFromWindow ends it for good, because a cancelled
     * Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;

    /**
     * Set while a clock is showing, so later polls that still carry a check-in time do not rebuild
     * it. A reply without a check-in time clears it, so the next check-in builds a fresh clock.
     */
    private boolean isTimerStarted;

    public ParkingTimerView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        init(activity);
    }

    public ParkingTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_parking_timer_component, this);

        frameTimerView = (FrameLayout) findViewById(R.id.frame_timer_view);
        buttonExit = findViewById(R.id.button_exit);

        buttonExit.setOnClickListener(onClickOpenDigitalParkingActivity);
        frameTimerView.setOnClickListener(onClickOpenDigitalParkingActivity);

        rootView.setVisibility(GONE);

        // Poll the digital parking pass while a user is signed in
        if (App.getCurrentUser() != null) {

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    requestDigitalParkingPass();
                }
            };
            // Delay 0 and period 12000 ms: the first request runs immediately, then one every 12
            // seconds until the timer is cancelled.
            timer.schedule(timerTask, 0, 12000);

        } else {
            rootView.setVisibility(GONE);
        }
    }

    private void addClockTimerView(String checkInTime) {
        ClockTimerView clockTimerView = new ClockTimerView(mActivity, checkInTime, false);
        // Old content is removed first so the frame holds one clock at a time.
        frameTimerView.removeAllViews();
        frameTimerView.addView(clockTimerView);
    }

    private void requestDigitalParkingPass() {
        QRCodeAPI.digitalParkingPass(new QRCodeAPI.VolleyCallback2() {
            @Override
            public void onSuccess(DigitalParkingPass result) {
                Log.d("Obsaza", "SUCCESS request Digital Parking Pass");

                String checkInTime = Utils.toString(result.getCheckInTime());
                if (!checkInTime.isEmpty()) {
                    if (!isTimerStarted) {
                        isTimerStarted = true;

                        rootView.setVisibility(VISIBLE);
                        addClockTimerView(checkInTime);
                    }

                } else {
                    isTimerStarted = false;
                    rootView.setVisibility(GONE);
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(App.getInstance(), "Server Failure to get Digital Parking Pass.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                if (error != null && error.getErrorMessage() != null) {
                    Utils.toString(error.getErrorMessage());
                }
            }
        });
    }

    private View.OnClickListener onClickOpenDigitalParkingActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The exit button and the clock frame share this listener, so both call the same
            // helper with the activity and 15.
            IntentUtils.finishAndRefreshMainInFragmentParam(mActivity, 15);
        }
    };
}
