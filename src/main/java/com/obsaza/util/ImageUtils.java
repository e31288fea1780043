package com.obsaza.util;

import com.obsaza.model.Image;
import com.obsaza.model.ParkingSpace;

/**
 * Picks image URLs of a parking space. Each returns null when there is nothing to show, and the
 * callers then fall back to another picture.
 */
public class ImageUtils {

    /**
     * The first image in its medium style, else the original image.
     */
    public static String getFirstImageOnly(ParkingSpace parkingSpace) {
        Image image = getFirstImage(parkingSpace);
        if (image == null) {
            return null;
        }
        if (image.getImageStyles() != null && !Utils.toString(image.getImageStyles().getMedium()).isEmpty()) {
            return image.getImageStyles().getMedium();
        }
        return image.getImage();
    }

    /**
     * The thumb style of the first image.
     */
    public static String getThumb(ParkingSpace parkingSpace) {
        Image image = getFirstImage(parkingSpace);
        if (image == null || image.getImageStyles() == null) {
            return null;
        }
        return image.getImageStyles().getThumb();
    }

    private static Image getFirstImage(ParkingSpace parkingSpace) {
        if (parkingSpace == null || parkingSpace.getImages() == null || parkingSpace.getImages().isEmpty()) {
            return null;
        }
        return parkingSpace.getImages().get(0);
    }
}
