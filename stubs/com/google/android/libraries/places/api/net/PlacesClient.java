// Stand-in for the Google Places SDK's PlacesClient (Google Places cannot be reached here): a small
// working replacement that answers from the backend replacement's place list through
// backend.BackendServer.placePredictions and placeDetails. Answers come as completed Tasks whose
// listeners run on the main looper.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

public final class PlacesClient {

    /** The status a fetch of an unknown place id fails with. */
    private static final int NOT_FOUND = 9012;

    /** Made by Places.createClient. */
    public PlacesClient() {
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (JsonElement element : BackendServer.placePredictions(request.getQuery(), request.getCountry())) {
            JsonObject prediction = element.getAsJsonObject();
            predictions.add(new AutocompletePrediction(
                    prediction.get("place_id").getAsString(),
                    prediction.get("primary_text").getAsString(),
                    prediction.get("full_text").getAsString()));
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        JsonObject details = BackendServer.placeDetails(request.getPlaceId());
        if (details == null) {
            return Tasks.forException(new ApiException(
                    new Status(NOT_FOUND, "NOT_FOUND: no place " + request.getPlaceId())));
        }
        List<Place.Field> fields = request.getPlaceFields();
        Place place = new Place(
                fields.contains(Place.Field.ID) ? details.get("place_id").getAsString() : null,
                fields.contains(Place.Field.NAME) ? details.get("name").getAsString() : null,
                fields.contains(Place.Field.LAT_LNG)
                        ? new LatLng(details.get("lat").getAsDouble(), details.get("lng").getAsDouble()) : null);
        return Tasks.forResult(new FetchPlaceResponse(place));
    }
}
