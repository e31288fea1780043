/*
 * Data model for one parking space listing as exchanged in JSON. Each field is bound to the JSON
 * key in its @SerializedName, so a Java field can be renamed freely but changing a key string
 * breaks the mapping. @Expose matters only when the Gson instance is built to skip fields without
 * it. Objects are filled by deserialization and then read through getters. Only some fields have
 * setters, and list fields start as empty lists. addImage is the one method with logic: it creates
 * the image list if needed before appending.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ParkingSpace {
    /**
     * Numbers in this class are boxed, so a key missing from the JSON leaves the field null rather
     * than zero, and callers must check before unboxing.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("available_spaces")
    @Expose
    private Integer availableSpaces;
    /**
     * Held as text rather than a number, so the server's value is kept exactly as sent, leading
     * zeros included.
     */
    @SerializedName("address_number")
    @Expose
    private String addressNumber;
    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("postal_code")
    @Expose
    private String postalCode;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("summary")
    @Expose
    private String summary;
    @SerializedName("driver_instructions")
    @Expose
    private String driverInstructions;
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    /**
     * The class fixes neither the length nor the order of these doubles, so readers should check
     * size() before indexing. The class has a no-arg constructor, so the initializer runs and an
     * absent key leaves an empty list.
     */
    @SerializedName("location")
    @Expose
    private List<Double> location = new ArrayList<>();
    @SerializedName("slug")
    @Expose
    private String slug;
    @SerializedName("instant_booking")
    @Expose
    private Boolean instantBooking;
    @SerializedName("street_address")
    @Expose
    private String streetAddress;
    /**
     * A separate key from street, addressNumber and streetAddress. Nothing here builds it from
     * those parts, and it has no setter, so it holds exactly what the JSON supplied.
     */
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("featured_image_preview_url")
    @Expose
    private String featuredImagePreviewUrl;
    /**
     * Costs arrive as strings, not numbers, so any arithmetic needs parsing first.
     */
    @SerializedName("lowest_cost")
    @Expose
    private List<String> lowestCost = new ArrayList<>();
    /**
     * Has the same type as pricingArrayNoServiceFee below. The two are filled independently from
     * their own keys, and this class never derives one from the other.
     */
    @SerializedName("pricing_array")
    @Expose
    private PricingArray pricingArray;
    @SerializedName("pricing_array_no_service_fee")
    @Expose
    private PricingArray pricingArrayNoServiceFee;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("marker_display_price")
    @Expose
    private String markerDisplayPrice;
    /**
     * Starts empty, but setImages can replace it with null, which is why addImage checks for null
     * before adding.
     */
    @SerializedName("images")
    @Expose
    private List<Image> images = new ArrayList<>();
    @SerializedName("facilities")
    @Expose
    private List<Facility> facilities = new ArrayList<>();
    @SerializedName("type_of_property")
    @Expose
    private TypeOfProperty typeOfProperty;

    /**
     * User.User_ is a non-static inner class of User, so Java code can create one only through a
     * User instance. Here it is filled from the nested owner object.
     */
    @Expose
    @SerializedName("owner")
    private User.User_ owner;

    @Expose
    @SerializedName("marker_style")
    private String markerStyle;

    @Expose
    @SerializedName("packages")
    private List<Package> packages = new ArrayList<>();

    /**
     * The snake_case field names here and in pricing_type carry into their getters,
     * getPricing_preview and getPricing_type.
     */
    @Expose
    @SerializedName("pricing_preview")
    private String pricing_preview;

    @Expose
    @SerializedName("pricing_type")
    private String pricing_type;

    /**
     * Read through isParkNow, which returns this boxed value, so a missing flag comes back as
     * null, not false.
     */
    @Expose
    @SerializedName("park_now")
    private Boolean parkNow;

    @Expose
    @SerializedName("garage_id")
    private Integer garageId;

    @Expose
    @SerializedName("region")
    private Region region;

    @Expose
    @SerializedName("minutes_in_the_past_for_booking")
    private Integer minutesInThePastForBooking;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public Integer getAvailableSpaces() {
        return availableSpaces;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public String getSummary() {
        return summary;
    }

    public String getDriverInstructions() {
        return driverInstructions;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits to it change this object.
     * The same holds for the other list getters.
     */
    public List<Double> getLocation() {
        return location;
    }

    public String getSlug() {
        return slug;
    }

    public Boolean getInstantBooking() {
        return instantBooking;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getAddress() {
        return address;
    }

    public String getFeaturedImagePreviewUrl() {
        return featuredImagePreviewUrl;
    }

    public List<String> getLowestCost() {
        return lowestCost;
    }

    public PricingArray getPricingArray() {
        return pricingArray;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMarkerDisplayPrice() {
        return markerDisplayPrice;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Facility> getFacilities() {
        return facilities;
    }

    public TypeOfProperty getTypeOfProperty() {
        return typeOfProperty;
    }

    public void setTypeOfProperty(TypeOfProperty typeOfProperty) {
        this.typeOfProperty = typeOfProperty;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAvailableSpaces(Integer availableSpaces) {
        this.availableSpaces = availableSpaces;
    }

    public void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDriverInstructions(String driverInstructions) {
        this.driverInstructions = driverInstructions;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * Stores the caller's list object, so later edits through either reference are shared. Passing
     * null replaces the empty-list default with null.
     */
    public void setLocation(List<Double> location) {
        this.location = location;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setInstantBooking(Boolean instantBooking) {
        this.instantBooking = instantBooking;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setFeaturedImagePreviewUrl(String featuredImagePreviewUrl) {
        this.featuredImagePreviewUrl = featuredImagePreviewUrl;
    }

    public void setLowestCost(List<String> lowestCost) {
        this.lowestCost = lowestCost;
    }

    public void setPricingArray(PricingArray pricingArray) {
        this.pricingArray = pricingArray;
    }

    public PricingArray getPricingArrayNoServiceFee() {
        return pricingArrayNoServiceFee;
    }

    public void setPricingArrayNoServiceFee(PricingArray pricingArrayNoServiceFee) {
        this.pricingArrayNoServiceFee = pricingArrayNoServiceFee;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMarkerDisplayPrice(String markerDisplayPrice) {
        this.markerDisplayPrice = markerDisplayPrice;
    }

    /**
     * Appends to whatever list is current, which after setImages may be a list the caller still
     * holds and sees grow. If the field is null, for example after setImages(null), a fresh list
     * is created first so the add cannot hit null.
     */
    public void addImage(Image image) {
        // Tests through the getter but assigns the field directly; both refer to the same images
        // field.
        if(getImages()==null){
            images = new ArrayList<Image>();      }
        images.add(image);
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setFacilities(List<Facility> facilities) {
        this.facilities = facilities;
    }

    public User.User_ getOwner() {
        return owner;
    }

    public String getMarkerStyle() {
        return markerStyle;
    }

    public List<Package> getPackages() {
        return packages;
    }

    public String getPricing_preview() {
        return pricing_preview;
    }

    public String getPricing_type() {
        return pricing_type;
    }

    /**
     * Named like a boolean accessor but returns Boolean, so the result can be null.
     */
    public Boolean isParkNow() {
        return parkNow;
    }

    public Integer getGarageId() {
        return garageId;
    }

    public Region getRegion() {
        return region;
    }

    public Integer getMinutesInThePastForBooking() {
        return minutesInThePastForBooking;
    }
}
