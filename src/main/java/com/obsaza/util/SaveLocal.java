package com.obsaza.util;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsaza.App;
import com.obsaza.core.SearchedItem;
import com.obsaza.model.Region;
import com.obsaza.model.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * What the app keeps between launches, in App's "PrefsUserFile" preferences; objects are stored as
 * Gson JSON. Service's interceptor reads the user and the language on OkHttp's thread, so nothing
 * here touches the UI.
 */
public class SaveLocal {

    private static final String KEY_USER = "user_object";
    private static final String KEY_REGION = "region_object";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_FIRST_TIME_LAUNCH = "is_first_time_launch";
    private static final String KEY_HISTORY_SEARCHED = "history_searched";
    private static final int MAX_HISTORY_SEARCHED = 10;

    private static final Gson gson = new Gson();

    /**
     * Stores the token and the user; null removes the stored user (log out).
     */
    public static void saveUserObject(User user) {
        SharedPreferences.Editor editor = App.getSharedPreferences().edit();
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, gson.toJson(user));
        }
        editor.apply();
    }

    /**
     * The stored user, or null when none is stored.
     */
    public static User getUserObject() {
        String json = App.getSharedPreferences().getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, User.class);
    }

    /**
     * A null region is ignored. Stripe's key follows the saved region, so it is set again.
     */
    public static void saveRegionPreference(Region region) {
        if (region == null) {
            return;
        }
        App.getSharedPreferences().edit().putString(KEY_REGION, gson.toJson(region)).apply();
        App.setStripeKey();
    }

    /**
     * The saved region, or App.findYourRegion() when none is saved.
     */
    public static Region getRegionObject() {
        String json = App.getSharedPreferences().getString(KEY_REGION, null);
        if (json == null) {
            return App.findYourRegion();
        }
        return gson.fromJson(json, Region.class);
    }

    /**
     * "en", "nl" or "fr". Until one is set, the device language if it is one of them, else "en".
     */
    public static String getLanguage() {
        String deviceLanguage = Locale.getDefault().getLanguage();
        if (!deviceLanguage.equals("nl") && !deviceLanguage.equals("fr")) {
            deviceLanguage = "en";
        }
        return App.getSharedPreferences().getString(KEY_LANGUAGE, deviceLanguage);
    }

    public static void setLanguage(String language) {
        App.getSharedPreferences().edit().putString(KEY_LANGUAGE, language).apply();
    }

    public static boolean isFirstTimeLaunch() {
        return App.getSharedPreferences().getBoolean(KEY_FIRST_TIME_LAUNCH, true);
    }

    public static void setFirstTimeLaunch(boolean isFirstTime) {
        App.getSharedPreferences().edit().putBoolean(KEY_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    /**
     * Most recent first; empty when nothing was searched.
     */
    public static List<SearchedItem> getHistorySearched() {
        String json = App.getSharedPreferences().getString(KEY_HISTORY_SEARCHED, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<ArrayList<SearchedItem>>(){}.getType());
    }

    /**
     * Puts the item first, drops an older entry with the same id and keeps the last 10.
     */
    public static void saveInHistorySearched(SearchedItem searchedItem) {
        List<SearchedItem> history = getHistorySearched();
        Iterator<SearchedItem> iterator = history.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next().getId();
            if (id != null && id.equals(searchedItem.getId())) {
                iterator.remove();
            }
        }
        history.add(0, searchedItem);
        while (history.size() > MAX_HISTORY_SEARCHED) {
            history.remove(history.size() - 1);
        }
        App.getSharedPreferences().edit().putString(KEY_HISTORY_SEARCHED, gson.toJson(history)).apply();
    }
}
