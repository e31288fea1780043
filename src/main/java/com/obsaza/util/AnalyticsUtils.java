/*
 * Forwards screen views and named events to the shared analytics instance held on App, and does
 * nothing while that instance is still null.
 */
package com.obsaza.util;

import android.app.Activity;
import android.os.Bundle;

import com.obsaza.App;

public class AnalyticsUtils {
    public static void trackScreenView(Activity activity, String screenTag) {
        if (App.mFirebaseAnalytics != null) {
            App.mFirebaseAnalytics.setCurrentScreen(activity, screenTag, null);
        }
    }

    public static void trackEvent(String eventName, Bundle bundle) {
        if (App.mFirebaseAnalytics != null) {
            App.mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }
}
