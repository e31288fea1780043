package com.obsaza.find;

import android.content.Intent;

import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.activity.SingleParkingSpace;

import org.robolectric.RuntimeEnvironment;

/** Finding a space: the shared App fields these screens read start empty, as on a fresh start. */
public abstract class FindTestCase extends AppTestCase {

    /** The details screen of a space, once its data has arrived. */
    static SingleParkingSpace openDetails(Intent intent) {
        SingleParkingSpace details = launch(intent);
        int id = intent.getIntExtra("parking_id", 0);
        waitUntil("space " + id, () -> App.currentParkingSpace != null && App.currentParkingSpace.getId() == id);
        settle();
        return details;
    }

    static SingleParkingSpace openDetails(int id) {
        return openDetails(new Intent(RuntimeEnvironment.getApplication(), SingleParkingSpace.class)
                .putExtra("parking_id", id).putExtra("is_preview", false));
    }
}
