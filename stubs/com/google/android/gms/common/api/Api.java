// Stand-in for Google Play services' Api: an API that GoogleApiClient.Builder.addApi adds, with
// options of type O.
package com.google.android.gms.common.api;

public final class Api<O> {
}
