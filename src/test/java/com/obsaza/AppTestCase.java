package com.obsaza;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obsaza.activity.LauncherActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.api.SignInAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.User;
import com.obsaza.util.SaveLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a freshly seeded backend replacement, with Retrofit calling back on the
 * main looper as it does on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static {
        // Retrofit picks its callback executor from the VM name: on a device that is the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startBackend() {
        BackendServer.start(App.getObsazaAPIurl());
        BackendServer.reset();
        // App keeps the session in static fields, which would outlive an earlier test.
        App.currentUser = null;
        App.currentParkingSpace = null;
        App.currentPack = null;
        App.currentPriceCard = null;
        App.currentBooking = null;
        App.selectedPaymentMethod = null;
        App.myParkingSpace = null;
        App.currentCheckinCheckout = null;
        App.searchedName = null;
        App.searchedLatLng = null;
        App.userCurrentLocation = null;
        App.userCurrentAddress = null;
    }

    /** The screens the test opened that are not destroyed yet. */
    private final List<Activity> openScreens = new ArrayList<>();

    @Before
    public void trackScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { openScreens.add(activity); }
            public void onActivityDestroyed(Activity activity) { openScreens.remove(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
    }

    /**
     * Closes the screens the test left open, as the system does: each window goes and each screen
     * is destroyed. Their polls on Timer threads (the parking timer's, the receipt's) then stop,
     * instead of toasting into later tests.
     */
    @After
    public void closeScreens() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : new ArrayList<>(openScreens)) {
            View decor = activity.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
            instrumentation.callActivityOnDestroy(activity);
        }
    }

    /** Every device has an ANDROID_ID (the app sends it as device_unique_id); Robolectric starts without one. */
    @Before
    public void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "4f3a9c2e7b1d0865");
    }

    /** Runs the main looper until the condition holds, while network replies arrive. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what + " (latest toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** Lets the network replies in flight arrive, for checks that something did NOT happen. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    public static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(), () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        assertNotNull(intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's start, as the launcher icon does it, for a user who has seen the tour. */
    public static LauncherActivity launchApp() {
        SaveLocal.setFirstTimeLaunch(false);
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /** Signs the user in through the app's API and keeps them, as the sign-in screen does. */
    public static User signIn(String email, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        final User[] user = new User[1];
        SignInAPI.signIn(body, new SignInAPI.VolleyCallback() {
            public void onSuccess(User result) { user[0] = result; }
            public void onFailure() { }
            public void onError(APIError error) { }
        });
        waitUntil("the sign-in of " + email, () -> user[0] != null);
        App.currentUser = user[0];
        SaveLocal.saveUserObject(user[0]);
        SaveLocal.saveRegionPreference(user[0].getUser().getRegion());
        return user[0];
    }

    /** The device's last known location, with the app allowed to read it. */
    public static void locateDevice(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Every visible text on the screen, in order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** No Chrome here: binding its custom tabs service fails, as on a device without Chrome. */
    @Before
    public void noChrome() {
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    /** Keeps a seeded account signed in, as a sign-in earlier would have left it. */
    public static void signIn(int userId, String token) {
        SaveLocal.saveUserObject(new Gson().fromJson(
                "{\"token\":\"" + token + "\",\"user\":{\"id\":" + userId + "}}", User.class));
    }

    /** The app's start for a signed-in seeded account: the main screen it reaches. */
    public static MainActivity launchAppSignedIn(int userId, String token) {
        signIn(userId, token);
        return launch(nextStarted(launchApp()));
    }

    /** The text of that view under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps the view of the screen and lets what it shows (a fragment, a dialog) appear. */
    public static void tap(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Brings the activity back to the front, as when the screen started from it closes. */
    public static void returnTo(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list screen opened for the driver with the server down, then resumed with a token the server refuses. */
    public static void failedAndRefusedLoadsShowTheEmptyPanel(Class<? extends Activity> screen) {
        signIn(4, "seed-token-driver");
        BackendServer.stop();
        Activity list = launch(new Intent(App.getInstance(), screen));
        waitUntil("the failure", () -> "Server or Network error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_EmptyList).getVisibility());

        BackendServer.start(App.getObsazaAPIurl());
        signIn(4, "no-such-token");
        returnTo(list);
        waitUntil("the error", () -> "You need to sign in or sign up before continuing.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_EmptyList).getVisibility());
    }

    /** A request to the backend replacement as the user of that token: a test's setup or check. */
    public static JsonElement api(String method, String path, String token, JsonObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(App.getObsazaAPIurl() + "api/v1_1/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The map of the screen MainActivity shows (explore or park now), once it is ready. */
    public static GoogleMap mapOf(MainActivity main) {
        GoogleMap[] map = new GoogleMap[1];
        waitUntil("the map", () -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
            Fragment mapView = shown == null ? null : shown.getChildFragmentManager().findFragmentById(R.id.frame_map);
            if (map[0] == null && mapView instanceof SupportMapFragment) ((SupportMapFragment) mapView).getMapAsync(m -> map[0] = m);
            return map[0] != null;
        });
        return map[0];
    }

    /** Taps the space's marker on the map MainActivity shows and returns the box it opens. */
    public static View tapMarker(MainActivity main, int spaceId) {
        GoogleMap map = mapOf(main);
        Marker[] marker = new Marker[1];
        waitUntil("the marker of space " + spaceId, () -> {
            for (Marker m : map.getMarkers()) if (((ParkingSpace) m.getTag()).getId() == spaceId) marker[0] = m;
            return marker[0] != null;
        });
        map.clickMarker(marker[0]);
        return ((ViewGroup) main.findViewById(R.id.frame_box_info)).getChildAt(0);
    }

    /** What the QR code on screen says, read as the car park's scanner reads it. */
    public static String qrText(ImageView qr) {
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
