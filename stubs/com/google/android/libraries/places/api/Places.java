// Stand-in for the Google Places SDK's Places (Google Places cannot be reached here). Its clients
// answer from the backend replacement's place list (backend.BackendServer).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static boolean initialized;

    private Places() {
    }

    /** The API key is not needed: there is no service to show it to. */
    public static synchronized void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
