package com.obsaza.core;

/**
 * One price shown on a parking space, e.g. "€2.50" with "per hour".
 */
public class PriceTag {
    private String price;
    private String label;

    public PriceTag(String price, String label) {
        this.price = price;
        this.label = label;
    }

    public String getPrice() {
        return price;
    }

    public String getLabel() {
        return label;
    }
}
