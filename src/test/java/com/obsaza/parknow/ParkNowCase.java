package com.obsaza.parknow;

import com.google.gson.JsonObject;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
import com.obsaza.api.QRCodeAPI;
import com.obsaza.model.APIError;
import com.obsaza.model.DigitalParkingPass;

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
        tapMarker(main, spaceId);
        return main;
    }

    /** The car park's barcode reader at a garage gate. */
    static JsonObject scan(int garageId, String barcode) {
        JsonObject body = new JsonObject();
        body.addProperty("barcode", barcode);
        return api("POST", "garages/" + garageId + "/scan", null, body).getAsJsonObject();
    }
}
