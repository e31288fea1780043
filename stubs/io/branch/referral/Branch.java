// Stand-in for the Branch SDK's Branch (Branch, a deep-link and referral service, cannot be reached
// here): a session opens with no referring link, and completed actions are only logged.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch sInstance;

    private Branch() {
    }

    public static Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public static Branch getInstance(Context context) {
        return getInstance();
    }

    public static Branch getInstance() {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    /** The listener gets empty referring params (no Branch link) on the main looper. */
    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        Log.d("Branch", "Session opened for " + data);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onInitFinished(new JSONObject(), null);
            }
        });
        return true;
    }

    public void userCompletedAction(String action) {
        Log.d("Branch", "User completed action: " + action);
    }
}
