// Stand-in for the Algolia search client's Query: the filters and the point to search around.
package com.algolia.search.saas;

public class Query {
    public static class LatLng {
        public final double lat;
        public final double lng;

        public LatLng(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    private String filters;
    private LatLng aroundLatLng;

    public Query setFilters(String filters) {
        this.filters = filters;
        return this;
    }

    public Query setAroundLatLng(LatLng location) {
        this.aroundLatLng = location;
        return this;
    }

    String getFilters() {
        return filters;
    }

    LatLng getAroundLatLng() {
        return aroundLatLng;
    }
}
