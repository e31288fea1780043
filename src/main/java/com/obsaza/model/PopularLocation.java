/*
 * Read-only JSON model of a place: an image URL, a label text, and a coordinate list that starts
 * empty, all filled by deserialization.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PopularLocation {


    @SerializedName("location")
    @Expose
    private List<Double> location = new ArrayList<>();

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @SerializedName("label_text")
    @Expose
    private String labelText;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabelText() {
        return labelText;
    }

    public List<Double> getLocation() {
        return location;
    }

}
