// Stand-in for the Google Places SDK's AutocompleteSessionToken. Sessions only group a service's
// billing, so the token carries nothing here.
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
