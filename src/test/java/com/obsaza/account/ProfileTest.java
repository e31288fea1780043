/*
 * Exercises a signed-in user's profile against the backend replacement: editing names and the
 * plate, refusing empty names, picking and uploading an avatar, and logging out. One click on
 * tv_EditProfile opens the fields for editing and the next click saves them. Both avatar tests use
 * pickAvatar, which hands a picture to the app through the content resolver as the gallery result,
 * waits for the avatar URL to change, and then lets the test read the upload back from that URL.
 * devicesOf and chatShows read the server's devices and the chat web view, so the log-out test can
 * show that both were reset.
 */
package com.obsaza.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.facebook.AccessToken;
import com.google.gson.JsonElement;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.CrispActivity;
import com.obsaza.activity.MainActivity;
import com.obsaza.util.SaveLocal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AccountTestCase {

    @Test
    public void editedNamesAndPlateAreSavedOnTheServerAndShownAfterARestart() {
        signIn(5, "seed-token-newdriver");
        View profile = openProfile(startApp()).getView();
        profile.findViewById(R.id.tv_EditProfile).performClick();
        ((TextView) profile.findViewById(R.id.et_FirstName)).setText("Tomás");
        // The second click saves, and the wait lets the name save finish before the plate edit
        // starts.
        profile.findViewById(R.id.tv_EditProfile).performClick();
        waitUntil("the saved name", () -> "Tomás".equals(SaveLocal.getUserObject().getUser().getForename()));
        profile.findViewById(R.id.tv_EditProfile).performClick();
        ((TextView) profile.findViewById(R.id.et_PlateNumber)).setText("231-KY-77");
        ((SwitchCompat) profile.findViewById(R.id.switch_car_reg)).setChecked(true);
        profile.findViewById(R.id.tv_EditProfile).performClick();

        waitUntil("the saved plate", () -> "231-KY-77".equals(SaveLocal.getUserObject().getUser().getVehiclePlate()));
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.cardview_ProfilePicture)).getChildCount());
        assertEquals("Tomás", serverUser("newdriver@obsaza.test").get("forename").getAsString());
        // With the switch on, the plate also goes on the upcoming booking.
        for (JsonElement booking : BackendServer.inspect("bookings")) {
            // Only driver 5's bookings are checked; if there are none, the loop asserts nothing.
            if (booking.getAsJsonObject().get("driver_id").getAsInt() == 5) {
                assertEquals("231-KY-77", booking.getAsJsonObject().get("vehicle_plate").getAsString());
            }
        }

        // After restartApp, the fields are filled from saved data, not from memory.
        View again = openProfile(restartApp()).getView();
        assertEquals("Tomás", text(again, R.id.et_FirstName));
        assertEquals("231-KY-77", text(again, R.id.et_PlateNumber));
    }

    @Test
    public void emptyNamesAreRefusedBeforeAnythingIsSent() {
        signIn(5, "seed-token-newdriver");
        View profile = openProfile(startApp()).getView();
        profile.findViewById(R.id.tv_EditProfile).performClick();
        ((TextView) profile.findViewById(R.id.et_LastName)).setText("");
        profile.findViewById(R.id.tv_EditProfile).performClick();

        assertEquals("Fields are required. Please complete.", ShadowToast.getTextOfLatestToast());
        // The control still reads SAVE, so the form stays in edit mode after the refusal.
        assertEquals("SAVE", text(profile, R.id.tv_EditProfile));
        // After settling, the server still holds the surname Kelly, so the blank surname was never
        // sent.
        settle();
        assertEquals("Kelly", serverUser("newdriver@obsaza.test").get("surname").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPictureIsResizedAndUploadedAsTheNewAvatar() throws Exception {
        // The gallery hands back a 1000x800 picture.
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // A blank 1000x800 PNG, which is large enough to be scaled down before upload.
        Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        String avatar = pickAvatar(picture.toByteArray());
        assertEquals(serverUser("driver@obsaza.test").get("avatar_url").getAsString(), avatar);
        assertEquals(avatar, SaveLocal.getUserObject().getUser().getAvatarUrl());
        try (InputStream uploaded = new URL(avatar).openStream()) {
            // A width of 250 read back from the avatar URL shows the 1000-wide picture was resized
            // before the upload.
            assertEquals(250, BitmapFactory.decodeStream(uploaded).getWidth());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureTheDeviceCannotDecodeIsUploadedAsPicked() throws Exception {
        // These bytes are not an image, so decoding them fails, and the same bytes must come back
        // from the avatar URL.
        byte[] picture = "a picture in a format this device cannot decode".getBytes(StandardCharsets.UTF_8);
        try (InputStream uploaded = new URL(pickAvatar(picture)).openStream()) {
            assertArrayEquals(picture, uploaded.readAllBytes());
        }
    }

    /** The driver picks that picture from the gallery on the profile; the avatar URL it ends at. */
    private static String pickAvatar(byte[] picture) {
        signIn(4, "seed-token-driver");
        MainActivity main = startApp();
        View profile = openProfile(main).getView();
        // Both permissions are granted before the click, so the click can go straight to the
        // chooser.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        profile.findViewById(R.id.ll_view).performClick();
        Uri picked = Uri.parse("content://com.example.gallery/images/1");
        // The content resolver returns these bytes when the app opens the picked URI.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // Read before the result is delivered, so the wait below can tell the new URL from the old
        // one.
        String seeded = App.getCurrentUser().getUser().getAvatarUrl();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload is asynchronous, and the avatar URL changing is the sign that it has
        // finished.
        waitUntil("the new avatar", () -> !seeded.equals(App.getCurrentUser().getUser().getAvatarUrl()));
        return App.getCurrentUser().getUser().getAvatarUrl();
    }

    @Test
    public void logOutDeletesTheDeviceResetsTheSessionsAndShowsHomeSignedOut() throws Exception {
        signIn(4, "seed-token-driver");
        MainActivity main = startApp();
        // Starting the app registers this device on the server, and waiting for exactly one makes
        // the later count of zero meaningful.
        waitUntil("the device registered", () -> devicesOf(4) == 1);
        // A Facebook token is set here, so the log-out can be shown to clear it.
        AccessToken.setCurrentAccessToken(new AccessToken("EAA-token", "10001", new JSONObject()));
        // Before the log-out, the chat page carries the user's email.
        assertTrue(chatShows(launch(new Intent(main, CrispActivity.class)), "driver@obsaza.test"));
        openProfile(main).getView().findViewById(R.id.logout).performClick();

        Intent home = nextStarted(main);
        assertEquals(16, home.getIntExtra("fragment_visible", 0));
        // The device record, the Facebook token and the saved user are all gone before the home
        // intent is even launched.
        assertEquals(0, devicesOf(4));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(SaveLocal.getUserObject());
        MainActivity signedOut = launch(home);
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.top_unlogged_user).getVisibility());
        assertFalse(chatShows(launch(new Intent(signedOut, CrispActivity.class)), "driver@obsaza.test"));
    }

    private static boolean chatShows(CrispActivity chat, String text) {
        WebView web = chat.findViewById(im.crisp.sdk.R.id.crisp_view_webview);
        // Checks the data last loaded with a base URL into the chat's web view.
        return shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text);
    }

    private static int devicesOf(int userId) {
        int count = 0;
        for (JsonElement device : BackendServer.inspect("devices")) {
            JsonElement user = device.getAsJsonObject().get("user_id");
            // Devices with no user_id, or with a null one, are not counted.
            if (user != null && !user.isJsonNull() && user.getAsInt() == userId) {
                count++;
            }
        }
        return count;
    }
}
