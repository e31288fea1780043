/*
 * Static helpers used across the app: converting prices between display strings and hundredths,
 * validation, keyboard and permission helpers, share intents, QR code rendering, image
 * downscaling, device and messaging identifiers, a connectivity probe, and mapping a booking
 * status to a drawable. The only shared state is the price formatter and the storage permission
 * list. Several methods catch failures and return a neutral value such as an empty string, zero,
 * false or null, often recording the exception in Crashlytics.
 */
package com.obsaza.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.obsaza.R;
import com.obsaza.model.Booking;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Utils {

    public static final String DEFAULT_PRICE_DECIMAL_PATTERN = "##,##0.00";

    /**
     * Built once with the default locale's symbols and shared by every formatPrice call.
     */
    private static DecimalFormat priceFormatter = new DecimalFormat(DEFAULT_PRICE_DECIMAL_PATTERN);

    /**
     * Input is in hundredths: 123456 becomes 1234.56 and prints as "1,234.56" in an English
     * locale. If formatting throws, the error is recorded and "0.00" is returned.
     */
    public static final String formatPrice(double priceInUnits) {
        priceInUnits = priceInUnits/100;
        String formattedPrice;
        try {
            formattedPrice = priceFormatter.format(priceInUnits);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            formattedPrice = "0.00";
        }
        return formattedPrice;
    }

    /**
     * Inverse of formatPrice: commas become dots, so "12,50" parses to 12.5 and returns 1250.0.
     * "1,234.56" becomes "1.234.56", fails to parse and gives 0, as does an empty string; null is
     * not accepted, since replace runs on it first.
     */
    public static final double convertStringToPriceUnits(String priceString) {
        priceString = priceString.replace(",", ".");

        double tempPrice = 0;
        if (!priceString.isEmpty()) {
            try {
                tempPrice = Double.parseDouble(priceString);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                tempPrice = 0;
            }
        }

        return tempPrice*100;
    }

    /**
     * Example: min 1 and max 6 give nextInt(6), so 0..5, plus 1, so 1..6. If max is below min the
     * bound is not positive and nextInt throws.
     */
    public static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * The whole sequence must match the platform email pattern; null gives false.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Without a focused view there is no window token to hide the keyboard from, so nothing
     * happens.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if(activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The symbol is taken for the en-US locale, so "USD" gives "$" on any device; an unknown or
     * null code throws inside and yields an empty string.
     */
    public static String getCurrencySymbol(String currencyCode) {
        String currencySymbol = "";
        try {
            Locale locale = new Locale("en", "US");
            currencySymbol = Currency.getInstance(currencyCode).getSymbol(locale);
        } catch (Exception e) {
            currencySymbol = "";
        }

        return currencySymbol;
    }

    /**
     * Each element is followed by a space, the last one included: ["a", "b"] gives "a b ".
     */
    public static String convertArraysOfStringsToSingleString(List<String> array) {
        StringBuilder builder = new StringBuilder();
        for (String s : array) {
            builder.append(s)
                    .append(" ");
        }

        return builder.toString();
    }

    /**
     * Scales by the horizontal physical dpi over the 160 dpi baseline and rounds: 10 dp at an xdpi
     * of 320 gives 20 px.
     */
    public static int dpToPx(Context mContext, int dp) {
        Resources resources = mContext.getResources();
        float currentDpi = resources.getDisplayMetrics().xdpi;
        int px = Math.round(
                dp * ( currentDpi / DisplayMetrics.DENSITY_DEFAULT )
        );
        return px;
    }

    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks if the app has permission to write to device storage
     *
     * If the app does not has permission then the user will be prompted to grant permissions
     * @param activity
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only write access is checked. If it is missing, the request is started and false is
        // returned at once; the user's answer arrives later in the activity's
        // onRequestPermissionsResult with code 1.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks if the app has permission to use camera and write to device storage
     *
     * If the app does not has permission then the user will be prompted to grant permissions
     * @param activity
     */
    public static boolean verifyCameraPermissions(Activity activity) {
        // Code 0 keeps camera results apart from storage results, which use 1.
        int CAMERA_REQUEST_CODE = 0;
        // Check if we have camera permission
        int cameraPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        // Only the camera grant decides the result, although write storage is requested along with
        // it.
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Null-safe conversion used so string comparisons on nullable fields need no checks; null
     * becomes "".
     */
    public static String toString(Object objectValue) {
        return (objectValue != null) ? objectValue.toString() : "";
    }

    public static boolean hasLollipop() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * On KitKat and later, an unreadable mode setting leaves locationMode at 0, which is
     * LOCATION_MODE_OFF, so the result is false; older versions count location as on when any
     * provider is allowed.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    public static void shareApp(Activity activity) {
        String title = activity.getString(R.string.share_with);
        // The message is the localized share text followed by the store page of this package.
        String shareMessage = activity.getString(R.string.share_message) +" "+"http://play.google.com/store/apps/details?id=" + activity.getPackageName() ;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        activity.startActivity(Intent.createChooser(shareIntent, title));
    }

    public static void shareMessage(Activity activity, String shareMessage) {
        String title = activity.getString(R.string.share_with);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        activity.startActivity(Intent.createChooser(shareIntent, title));
    }

    //----------------------------------QR Code Generator------------------------------------------------------
    public static Bitmap encodeAsBitmap(int dimension, String secretText) throws WriterException {
        BitMatrix result;

        try {
            // No encoding hints are passed; an IllegalArgumentException gives null, while a
            // WriterException reaches the caller.
            result = new MultiFormatWriter().encode(secretText, BarcodeFormat.QR_CODE, dimension, dimension, null);

        } catch (IllegalArgumentException iae) {
            return null;
        }

        // The matrix's own size is used, so the bitmap matches what the writer produced; set
        // modules become black and others white, stored row by row at index y * w + x.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        return bitmap;
    }

    /**
     * Decodes in two passes: bounds first, then pixels at a power-of-two sample size that brings
     * the larger side to about 400 px or less. Any exception is logged and recorded and null is
     * returned, as it also is when the data is not an image.
     */
    public static Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels, which
            // is why the file is opened again for the real decode.
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int IMAGE_MAX_SIZE = 400;
            int scale = 1;
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                // The exponent is the ceiling of log base 0.5 of 400 over the larger side: 1600 px
                // gives 0.25, exponent 2, scale 4, about 400 px; 1000 px gives 0.4, 1.32 rounded
                // up to 2, scale 4, about 250 px.
                scale =
                        (int) Math.pow(2, (int) Math.ceil(Math.log(IMAGE_MAX_SIZE /
                                (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();

        } catch (Exception e) {
            Log.e("Obsaza", e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return b;
    }

    /**
     * Overwrites f's path with the downscaled image from decodeFile as PNG, for which the quality
     * value has no effect. If decoding gives null the file is left as it was; either way a File
     * for the same path is returned.
     */
    public static File resizeFile(File f ) {
        // updated file value
        File destFile = new File(f.getPath());

        // new size to resize
        Bitmap resizedBitmap = null;

        try{
            // bitmap into file
            resizedBitmap = decodeFile(destFile);
            if (resizedBitmap == null) {
                return destFile;
            }

            OutputStream fOut = new FileOutputStream(destFile);
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            fOut.flush();
            fOut.close();

        } catch (Exception  e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Log.v("file", destFile + "");

        return destFile;
    }

    //---------------------Get Key From HashMap By Value--------------------------------
    public static String getKeyByValue(Map<String, String> map, String value) {
        // Returns the first key in iteration order whose value matches, or null; with duplicate
        // values, which key wins depends on the map. value must not be null.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }


    public static String getDeviceId(Context context) {
        String deviceId;
        try {
            // ANDROID_ID, or "" if reading it throws.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            deviceId = "";
        }

        Log.d("Obsaza", "android_id: " + deviceId);
        return deviceId;
    }

    public static String getRefreshedToken() {
        String token;
        try {
            // getResult only succeeds on a completed task; an unfinished one throws, so an early
            // call gets "" instead of waiting.
            token = FirebaseMessaging.getInstance().getToken().getResult();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            token = "";
        }

        Log.d("Obsaza", "Refreshed token: " + token);
        return token;
    }

    public static boolean pingGoogleServer() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // Sends one packet to a fixed public host and blocks the calling thread until ping
            // exits; exit status 0 means a reply arrived. A failure to start or an interrupt gives
            // false.
            Process pingProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");

            return pingProcess.waitFor() == 0;
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    /**
     * Returns a drawable id, not a color. Case is ignored: pending and payment_pending share one
     * shape, and rejected and payment_declined share another. Cancelled, null (made "" by
     * toString) and any unknown status get the cancelled shape.
     */
    public static int getBookingStatusColor(Booking item) {
        String status = Utils.toString(item.getStatus());

        int drawableId;
        if (status.equalsIgnoreCase("approved")) {
            drawableId = R.drawable.shape_status_approved;
        } else if (status.equalsIgnoreCase("pending")) {
            drawableId = R.drawable.shape_status_pending;
        } else if (status.equalsIgnoreCase("rejected")) {
            drawableId = R.drawable.shape_status_rejected;
        } else if (status.equalsIgnoreCase("payment_pending")) {
            drawableId = R.drawable.shape_status_pending;
        } else if (status.equalsIgnoreCase("payment_declined")) {
            drawableId = R.drawable.shape_status_rejected;
        } else if (status.equalsIgnoreCase("cancelled")) {
            drawableId = R.drawable.shape_status_cancelled;
        } else {
            drawableId = R.drawable.shape_status_cancelled;
        }

        return drawableId;
    }
}
