/*
 * An image parsed by Gson: an id, a main image string and a holder of styled variants. The setters
 * let client code replace the image and its variants after parsing.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Image {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("image_styles")
    @Expose
    private ImageStyles imageStyles;

    public String getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public ImageStyles getImageStyles() {
        return this.imageStyles;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Replaces the whole variant holder, so passing null drops all three variants at once.
     */
    public void setImageStyles(ImageStyles imageStyles) {
        this.imageStyles = imageStyles;
    }

    /**
     * Nested holder for the thumb, medium and preview variants, each a plain string read straight
     * from the JSON.
     */
    public class ImageStyles {
        @SerializedName("medium")
        @Expose
        private String medium;
        @SerializedName("preview")
        @Expose
        private String preview;
        @SerializedName("thumb")
        @Expose
        private String thumb;

        public ImageStyles() {
        }

        public String getThumb() {
            return this.thumb;
        }

        public String getMedium() {
            return this.medium;
        }

        public String getPreview() {
            return this.preview;
        }
    }
}
