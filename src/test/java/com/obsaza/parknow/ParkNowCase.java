package com.obsaza.parknow;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.api.QRCodeAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.DigitalParkingPass;
import com.obsaza.model.ParkingSpace;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Park now: signs a driver in, reaches the park-now map, and plays the car park's barcode reader. */
abstract class ParkNowCase extends AppTestCase {

    /** The user's digital parking pass, as the app asks for it. */
    static DigitalParkingPass pass() {
        DigitalParkingPass[] pass = new DigitalParkingPass[1];
        QRCodeAPI.digitalParkingPass(new QRCodeAPI.VolleyCallback2() {
            public void onSuccess(DigitalParkingPass result) { pass[0] = result; }
            public void onFailure() { }
            public void onError(APIError error) { }
        });
        waitUntil("the pass", () -> pass[0] != null);
        return pass[0];
    }

    /** From the app's start to the park-now map (drawer code 8), with the box of the given space shown. */
    static MainActivity parkNowBoxOf(int spaceId) {
        MainActivity main = launch(nextStarted(launchApp()));
        main.findViewById(R.id.park_now).performClick();
        GoogleMap[] map = new GoogleMap[1];
        waitUntil("the park-now map", () -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
            if (shown == null || map[0] != null) return map[0] != null;
            for (Fragment child : shown.getChildFragmentManager().getFragments()) {
                if (child instanceof SupportMapFragment) ((SupportMapFragment) child).getMapAsync(m -> map[0] = m);
            }
            return false;
        });
        Marker[] marker = new Marker[1];
        waitUntil("the marker of space " + spaceId, () -> {
            for (Marker m : map[0].getMarkers()) if (((ParkingSpace) m.getTag()).getId() == spaceId) marker[0] = m;
            return marker[0] != null;
        });
        map[0].clickMarker(marker[0]);
        return main;
    }

    /** The car park's barcode reader at a garage gate: POST /garages/{id}/scan. */
    static JsonObject scan(int garageId, String barcode) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(App.getObsazaAPIurl() + "garages/" + garageId + "/scan").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            JsonObject body = new JsonObject();
            body.addProperty("barcode", barcode);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply = JsonParser.parseReader(new InputStreamReader(
                    c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            reply.addProperty("status", c.getResponseCode());
            return reply;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

}
