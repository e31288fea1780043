package com.obsaza.find;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obsaza.App;
import com.obsaza.AppTestCase;
import com.obsaza.R;
import com.obsaza.activity.MainActivity;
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

    /** The explore map MainActivity shows, once it is ready. */
    static GoogleMap exploreMap(MainActivity main) {
        Fragment explore = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        SupportMapFragment mapFragment = (SupportMapFragment) explore.getChildFragmentManager().findFragmentById(R.id.frame_map);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(ready -> map[0] = ready);
        waitUntil("the map", () -> map[0] != null);
        return map[0];
    }
}
