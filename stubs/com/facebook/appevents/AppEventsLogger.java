// Stand-in for the Facebook Android SDK's AppEventsLogger: app events cannot reach Facebook here,
// so activation is only logged.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.d("Facebook", "App events activated for " + application.getPackageName());
    }
}
