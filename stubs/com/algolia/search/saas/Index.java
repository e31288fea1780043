// Stand-in for the Algolia search client's Index. The app's only index, "ParkingSpace", is answered
// from the backend replacement's published parking spaces (backend.BackendServer.searchParkingSpaces:
// filters such as "id=42", nearest first around a point) as {"hits": [...]}. Answers
// arrive on the main looper.
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;

import org.json.JSONArray;
import org.json.JSONObject;

import backend.BackendServer;

public class Index {
    private final String indexName;

    Index(String indexName) {
        this.indexName = indexName;
    }

    public void searchAsync(Query query, final CompletionHandler completionHandler) {
        JSONObject content = null;
        AlgoliaException error = null;
        if (!"ParkingSpace".equals(indexName)) {
            error = new AlgoliaException("Index " + indexName + " does not exist");
        } else {
            try {
                Query.LatLng around = query.getAroundLatLng();
                JsonArray hits = BackendServer.searchParkingSpaces(query.getFilters(),
                        around != null ? around.lat : null, around != null ? around.lng : null);
                content = new JSONObject();
                content.put("hits", new JSONArray(hits.toString()));
            } catch (Exception e) {
                content = null;
                error = new AlgoliaException(e.getMessage());
            }
        }

        final JSONObject finalContent = content;
        final AlgoliaException finalError = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.requestCompleted(finalContent, finalError);
            }
        });
    }
}
