// Stand-in for the Google Places SDK's AutocompleteSupportFragment (Google Places cannot be reached
// here): a small working replacement whose view is a plain EditText search box. When the user
// submits its text (the IME action), it takes the first prediction for that text from PlacesClient
// (the backend replacement's place list), fetches that place with the fields set, shows its name in
// the box and calls onPlaceSelected; when nothing matches it calls onError.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    /** The status onError gets when no place matches the text. */
    private static final int ZERO_RESULTS = 9011;

    private List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;
    private EditText searchBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchBox = new EditText(inflater.getContext());
        searchBox.setHint("Search");
        searchBox.setSingleLine(true);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT);
        searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter comes as a down and an up event: only the down one submits.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            String text = searchBox.getText().toString().trim();
            if (text.isEmpty()) {
                return false;
            }
            selectFirstPlaceFor(text);
            return true;
        });
        return searchBox;
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void selectFirstPlaceFor(final String text) {
        final PlacesClient client = Places.createClient(requireContext());
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setQuery(text)
                .build();
        client.findAutocompletePredictions(request).addOnSuccessListener(response -> {
            List<AutocompletePrediction> predictions = response.getAutocompletePredictions();
            if (predictions.isEmpty()) {
                listener.onError(new Status(ZERO_RESULTS, "ZERO_RESULTS: no place matches " + text));
                return;
            }
            client.fetchPlace(FetchPlaceRequest.builder(predictions.get(0).getPlaceId(), placeFields).build())
                    .addOnSuccessListener(fetched -> {
                        Place place = fetched.getPlace();
                        if (place.getName() != null) {
                            searchBox.setText(place.getName());
                        }
                        listener.onPlaceSelected(place);
                    })
                    .addOnFailureListener(e -> listener.onError(((ApiException) e).getStatus()));
        });
    }
}
