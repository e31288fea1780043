package com.obsaza.core;

import com.obsaza.model.ParkingSpace;

/**
 * One search result or history entry: either a place suggestion (placeId, placeAddress) or a
 * parking space. id is the place id or the space id as text; SaveLocal keeps it as Gson JSON.
 */
public class SearchedItem {
    private String id;
    private String placeId;
    private String placeAddress;
    private ParkingSpace parkingSpace;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public void setPlaceAddress(String placeAddress) {
        this.placeAddress = placeAddress;
    }

    /**
     * Null for a place suggestion.
     */
    public ParkingSpace getParkingSpace() {
        return parkingSpace;
    }

    public void setParkingSpace(ParkingSpace parkingSpace) {
        this.parkingSpace = parkingSpace;
    }
}
