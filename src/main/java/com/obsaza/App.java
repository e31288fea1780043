/*
 * Holds process-wide state for the app: SDKs are started once in onCreate, and screens share
 * static fields for the session (user, config, booking, parking spaces, payment choice). Static
 * helpers reach resources through getInstance, so they only work once onCreate has set the
 * instance. Boolean resource flags choose between live and test values: one flag covers the Stripe
 * key, the other covers the API URL, header key and Algolia credentials. Region helpers read the
 * saved region or the loaded config and fall back to Ireland when nothing matches.
 */
package com.obsaza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.algolia.search.saas.Client;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obsaza.core.CheckinCheckout;
import com.obsaza.model.Booking;
import com.obsaza.model.ClaimedCoupon;
import com.obsaza.model.Config;
import com.obsaza.model.ParkingSpace;
import com.obsaza.model.PaymentMethod;
import com.obsaza.model.PriceCard;
import com.obsaza.model.Region;
import com.obsaza.model.User;
import com.obsaza.util.SaveLocal;
import com.obsaza.util.Utils;
import com.stripe.android.PaymentConfiguration;

import im.crisp.sdk.Crisp;

import io.branch.referral.Branch;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Registered as the Application, so Android creates one instance per process and calls onCreate
 * before any activity starts.
 */
public class App extends MultiDexApplication {

    public static final String TAG = "Obsaza";
    private static final String PREFS_NAME = "PrefsUserFile";
    /**
     * Set in onCreate. Every static helper that calls getInstance dereferences this, so before
     * onCreate it is null.
     */
    private static App sInstance;
    private static String appVersion;
    public static LatLng searchedLatLng;
    public static String searchedName;
    /**
     * Opened in onCreate. If it is still null when read, getSharedPreferences opens it on demand.
     */
    private static SharedPreferences mPref;
    public static Address userCurrentAddress;
    public static LatLng userCurrentLocation;
    /**
     * Session cache of the signed-in user. Null means not loaded yet or signed out, and
     * getCurrentUser retries loading it from SaveLocal.
     */
    public static User currentUser;
    public static Config config;
    public static ParkingSpace currentParkingSpace;
    public static com.obsaza.model.Package currentPack;
    public static PriceCard currentPriceCard;
    public static Booking currentBooking;
    public static PaymentMethod selectedPaymentMethod;
    public static ParkingSpace myParkingSpace;
    /**
     * Start empty rather than null, so callers can iterate or add without a null check.
     */
    public static List<ParkingSpace> currentListParkingSpaces = new ArrayList<>();
    public static List<ParkingSpace> currentListParkNow = new ArrayList<>();
    /**
     * Created eagerly, and getCurrentCheckinCheckout recreates it if it is later set to null.
     */
    public static CheckinCheckout currentCheckinCheckout = new CheckinCheckout();
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Written only by setStripeKey, so it stays null until that method runs.
     */
    public static String STRIPE_PUBLISHABLE_KEY;

    /**
     * Names shown in the language picker.
     */
    public static String[] arrayLanguages = new String[]{
        "English",
        "Nederlands",
        "Français"
    };

    public static Client algoliaClient;
    public static ClaimedCoupon currentCouponClaimed;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate and any class that lives in them is
        // loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that initCrisp, the Algolia getters and the preferences line below,
        // which all go through getInstance, find a non-null instance.
        sInstance = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Facebook
        FacebookSdk.sdkInitialize(this);

        // If you want to use AppEventsLogger to log events.
        AppEventsLogger.activateApp(this);

        //Branch
        Branch.getAutoInstance(this);

        initCrisp();

        // The Places SDK must be initialised with the key from resources before any Places client
        // is created.
        Places.initialize(getApplicationContext(), getString(R.string.google_places_key_api));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        //Algolia
        algoliaClient = new Client(getAlgoliaApplicationId(), getAlgoliaSearchOnlyApiKey());

        // getInstance() is this here, because sInstance was set above.
        mPref = getInstance().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Views inflated after this call go through the Calligraphy interceptor and get the
        // default font from the given path. The font file must exist under assets.
        ViewPump.init(ViewPump.builder()
            .addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/SF-Pro-Text-Regular.otf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()))
            .build());

        // Pictures picked or taken through EasyImage are saved in a folder with this name in the
        // public Pictures directory.
        EasyImage.configuration(this)
            .setImagesFolderName("ObsazaImages")
            .saveInRootPicturesDirectory();
    }

    /**
     * Static so it can be called again later. It relies on getInstance, so it only works after
     * onCreate has run.
     */
    public static void initCrisp() {
        Crisp.initialize(getInstance());
        Crisp.getInstance().setWebsiteId("YOUR_CRISP_WEBSITE_ID");
    }

    /**
     * Does nothing when no user is cached or saved. The display key joins forename and surname
     * with a space, for example "Ann Byrne".
     */
    public static void crashlyticsLogUser() {
        if (App.getCurrentUser() != null) {
            String userID       = String.valueOf(App.currentUser.getUser().getId());
            String username     = Utils.toString(App.currentUser.getUser().getForename());
            String userSurname  = Utils.toString(App.currentUser.getUser().getSurname());
            String email        = Utils.toString(App.currentUser.getUser().getEmail());

            FirebaseCrashlytics.getInstance().setUserId(userID);
            FirebaseCrashlytics.getInstance().setCustomKey("email", email);
            FirebaseCrashlytics.getInstance().setCustomKey("username", username + " " + userSurname);
        }
    }

    /**
     * Lazily opens the private preferences file if onCreate has not assigned it yet.
     */
    public static SharedPreferences getSharedPreferences() {
        if (App.mPref == null) {
            App.mPref = getInstance().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
        }

        return mPref;
    }

    /**
     * Picks the Stripe key from the saved region's slug, upper-cased, and the live flag, then
     * hands it to Stripe's PaymentConfiguration. For example, slug "nl" with the live flag off
     * becomes "NL" and gives the NL test key. No saved region gives "", and slugs such as "BE"
     * fall through to the default, so both get the Irish key. It should run again whenever the
     * saved region changes.
     */
    public static void setStripeKey() {
        boolean stripeIsLive = isStripeLiveKey();
        Region region = com.obsaza.util.SaveLocal.getRegionObject();
        String slug = "";

        if (region != null) {
            slug = region.getSlug().toUpperCase();
        }

        switch (slug) {
            case "NL":
                if (stripeIsLive) {
                    STRIPE_PUBLISHABLE_KEY = getInstance().getString(R.string.stripe_nl_live_publishable_key);
                } else {
                    STRIPE_PUBLISHABLE_KEY = getInstance().getString(R.string.stripe_nl_test_publishable_key);
                }
                break;
            case "US":
                if (stripeIsLive) {
                    STRIPE_PUBLISHABLE_KEY = getInstance().getString(R.string.stripe_us_live_publishable_key);
                } else {
                    STRIPE_PUBLISHABLE_KEY = getInstance().getString(R.string.stripe_us_test_publishable_key);
                }
                break;
            case "IE":
            default:
                if (stripeIsLive) {
                    STRIPE_PUBLISHABLE_KEY = getInstance().getString(R.string.stripe_ie_live_publishable_key);
                } else {
                    STRIPE_PUBLISHABLE_KEY = getInstance().getString(R.string.stripe_ie_test_publishable_key);
                }
                break;
        }

        PaymentConfiguration.init(
            App.getInstance().getApplicationContext(),
            STRIPE_PUBLISHABLE_KEY
        );
    }

    public static App getInstance() {
        return sInstance;
    }

    /**
     * Reads a build-time boolean resource, so the result is fixed for a given build.
     */
    public static boolean isStripeLiveKey() {
        if (getInstance().getResources().getBoolean(R.bool.flag_stripe_live)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One flag drives the API URL, the header key and both Algolia credentials, so they always
     * switch between live and test together.
     */
    public static boolean isObsazaAPILive() {
        if (getInstance().getResources().getBoolean(R.bool.flag_obsaza_api_live)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getObsazaAPIurl() {
        if (isObsazaAPILive()) {
            return getInstance().getString(R.string.obsaza_api_live);
        } else {
            return getInstance().getString(R.string.obsaza_api_test);
        }
    }

    public static String getObsazaHeaderKey() {

        if (isObsazaAPILive()) {
            return getInstance().getString(R.string.header_key_live);
        } else {
            return getInstance().getString(R.string.header_key_test);
        }

    }

    public static String getAlgoliaApplicationId() {

        if (isObsazaAPILive()) {
            return getInstance().getString(R.string.algolia_application_id_live);
        } else {
            return getInstance().getString(R.string.algolia_application_id_dev);
        }

    }

    public static String getAlgoliaSearchOnlyApiKey() {

        if (isObsazaAPILive()) {
            return getInstance().getString(R.string.algolia_search_only_api_key_live);
        } else {
            return getInstance().getString(R.string.algolia_search_only_api_key_dev);
        }

    }

    public static String getGoogleWebClientId() {
        return getInstance().getString(R.string.web_client_id);
    }

    public static String getGoogleClientSecret() {
        return getInstance().getString(R.string.client_secret);
    }

    /**
     * Returns the versionName of this package. If the lookup fails it returns "" after recording
     * the exception in Crashlytics. It uses sInstance directly, so it needs onCreate to have run.
     */
    public static String getAppVersion() {
        appVersion = "";

        try {
            appVersion = sInstance.getPackageManager()
                .getPackageInfo(sInstance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * A profile counts as complete when a user is known and the email is non-empty. App.toString
     * turns a null email into "", so a null email counts as incomplete.
     */
    public static boolean isUserProfileCompleted() {
        boolean isCompleted = false;
        User user = App.getCurrentUser();

        if (user == null) {
            return false;
        } else {
            String userEmail  = App.toString(user.getUser().getEmail());

            if (!userEmail.isEmpty()) {
                isCompleted = true;
            }
        }

        return isCompleted;
    }

    /**
     * If SaveLocal returns null, the field stays null and the next call tries again.
     */
    public static User getCurrentUser() {
        if (App.currentUser == null) {
            App.currentUser = SaveLocal.getUserObject();
        }

        return App.currentUser;
    }

    public static CheckinCheckout getCurrentCheckinCheckout() {
        if (App.currentCheckinCheckout == null) {
            App.currentCheckinCheckout = new CheckinCheckout();
        }

        return App.currentCheckinCheckout;
    }

    /**
     * Null-safe conversion: null gives "" and anything else gives its toString.
     */
    public static String toString(Object object) {
        return object != null ? object.toString() : "";
    }

    public static boolean hasNetwork() {
        return getInstance().checkIfHasNetwork();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, so the result is true
     * only when a network exists and reports connected.
     */
    public boolean checkIfHasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A signed-in user's region is returned as stored, and it may be null. Otherwise the country
     * code from the last known address, or "IE", is matched case-insensitively against the config
     * regions. For example, address code "NL" matches slug "nl". With no match, or no config, a
     * built-in Ireland region (id 1, EUR, €) is returned.
     */
    public static Region findYourRegion() {
        Region region      = null;
        User user          = App.getCurrentUser();
        if (user != null) {
            //User is logged in
            region = user.getUser().getRegion();
        } else {
            // Used when no address or country code is known.
            String userCountryCode  = "IE";
            if (App.userCurrentAddress != null && App.userCurrentAddress.getCountryCode() != null) {
                userCountryCode     = App.userCurrentAddress.getCountryCode();
            }

            //User can not be logged - regions in config
            if (App.config != null && App.config.getRegions() != null) {
                for (Region reg : App.config.getRegions()) {
                    if (userCountryCode.equalsIgnoreCase(reg.getSlug())) {
                        region = reg;
                        break;
                    }
                }
            }

            //User region NOT found. Set default Ireland
            if (region == null) {
                // This fallback is built fresh on each call and is not saved anywhere.
                region = new Region();
                region.setId(1);
                region.setName("Ireland");
                region.setSlug("IE");
                region.setCurrencyCode("EUR");
                region.setCurrencySymbol("€");
            }
        }

        return region;
    }

    /**
     * Slugs are matched in lower case exactly as saved. Anything unlisted, or no region, gets the Irish flag.
     */
    public static int getRegionFlagIcon() {
        Region userRegion       = SaveLocal.getRegionObject();
        // With no saved region, "ie" is used and the switch returns the Irish flag.
        String userRegionSlug   = userRegion != null ? userRegion.getSlug() : "ie";

        switch (userRegionSlug) {
            case "be":
                return R.drawable.flag_belgium;
            case "nl":
                return R.drawable.flag_netherlands;
            case "fr":
                return R.drawable.flag_france;
            case "gb":
                return R.drawable.flag_united_kingdom;
            case "us":
                return R.drawable.flag_united_states_of_america;
            case "de":
                return R.drawable.flag_germany;
            case "es":
                return R.drawable.flag_spain;
            case "at":
                return R.drawable.flag_austria;
            case "br":
                return R.drawable.flag_brazil;
            case "pt":
                return R.drawable.flag_portugal;
            case "it":
                return R.drawable.flag_italy;
            case "ie":
            default:
                return R.drawable.flag_ireland;
        }
    }

    /**
     * Matches the saved region to the config by id rather than by slug. Returns "" when the config
     * is not loaded, no region is known or no id matches.
     */
    public static String getRegionCurrencySymbol() {
        // The region is read from SaveLocal, not from the user, so it reflects the last saved
        // choice.
        Region userRegion       = SaveLocal.getRegionObject();

        if (App.config != null && userRegion != null) {
            for (Region reg : App.config.getRegions()) {
                if (reg.getId() == userRegion.getId()) {
                    return reg.getCurrencySymbol();
                }
            }
        }

        return "";
    }

    /**
     * Sets the default Locale and the locale of the given context's resources. Strings already on
     * screen are not reloaded by this call.
     */
    public static void changeLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources()
            .updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * True when either fine or coarse location is granted, so coarse-only access also counts as
     * permitted.
     */
    public static boolean isLocationPermissionGranted(Activity context) {
        return ActivityCompat.checkSelfPermission(context,
            android.Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(context,
            android.Manifest.permission.ACCESS_COARSE_LOCATION)
            == PackageManager.PERMISSION_GRANTED;
    }
}
