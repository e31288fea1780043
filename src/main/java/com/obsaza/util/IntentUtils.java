package com.obsaza.util;

import android.app.Activity;
import android.content.Intent;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CrispActivity;
import com.obsaza.activity.QrCodeActivity;
import com.obsaza.activity.QrCodeNoCardActivity;
import com.obsaza.activity.SignUpActivity;
import com.obsaza.model.User;

public class IntentUtils {

    /**
     * Like MyParkingDashboardActivity.finishAndBackToMyParking: NEW_TASK with CLEAR_TASK leaves
     * MainActivity as the only activity, showing the screen given under "fragment_visible".
     */
    public static void finishAndRefreshMainInFragmentParam(Activity activity, int fragmentVisible) {
        Intent intent = new Intent(activity, com.obsaza.activity.MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("fragment_visible", fragmentVisible);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.switch_activity_right_in, R.anim.switch_activity_right_out);
        activity.finish();
    }

    /**
     * Opens the support chat.
     */
    public static void openCrispActivity(Activity activity) {
        Intent intent = new Intent(activity, CrispActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }

    /**
     * Park now: a guest is sent to sign in first, a user without a card to the no-card screen,
     * anyone else to the digital parking pass.
     */
    public static void openParkNowQRCode(Activity activity) {
        User user = App.getCurrentUser();
        if (user == null) {
            Intent intent = new Intent(activity, SignUpActivity.class);
            intent.putExtra("isFromProfile", false);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.switch_activity_up_in, R.anim.switch_activity_up_out);
            return;
        }

        Intent intent;
        if (user.getUser().getPaymentMethods().isEmpty()) {
            intent = new Intent(activity, QrCodeNoCardActivity.class);
        } else {
            intent = new Intent(activity, QrCodeActivity.class);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.switch_activity_left_in, R.anim.switch_activity_left_out);
    }
}
