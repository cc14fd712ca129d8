/*
 * Holds one ad record decoded by Gson from JSON. Each field is bound to its JSON key through
 * @SerializedName and exposed through plain getters and setters that store and return values
 * unchanged. Nearly every value is kept as a String, including coordinates, view counts, cost and
 * the offer flag, so code that needs a number or a boolean must parse it itself. The only
 * primitive field is isLike, which stays 0 when its key is missing, while any absent String key
 * leaves null.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class AdDetails {

    @SerializedName(value = "adId")
    private String adId;

    @SerializedName(value = "adPath")
    private String adPath;

    @SerializedName(value = "clientId")
    private String clientId;

    @SerializedName(value = "keyword")
    private String keyword;

    @SerializedName(value = "category")
    private String category;

    @SerializedName(value = "orderUrl")
    private String orderUrl;

    @SerializedName(value = "adType")
    private String adType;

    /**
     * The offer flag is text rather than a boolean, so callers compare it as a String. A missing
     * key gives null, not false, so a comparison should put the literal first or check for null.
     */
    @SerializedName(value = "isOffer")
    private String isOffer;

    @SerializedName(value = "offerName")
    private String offerName;

    /**
     * Cost arrives as text. Arithmetic needs an explicit parse, which throws on null or malformed
     * input.
     */
    @SerializedName(value = "cost")
    private String cost;

    @SerializedName(value = "offerTime")
    private String offerTime;

    @SerializedName(value = "offerDetail")
    private String offerDetail;

    @SerializedName(value = "views")
    private String views;

    @SerializedName(value = "allocate_views")
    private String allocateViews;

    /**
     * Latitude and longitude stay Strings. Turning them into numbers, for example with
     * Double.parseDouble, throws on null or non-numeric text, so callers must check before
     * converting.
     */
    @SerializedName(value = "lat")
    private String lat;

    @SerializedName(value = "lon")
    private String lon;

    @SerializedName(value = "contactNo")
    private String contactNo;

    @SerializedName(value = "status")
    private String status;

    @SerializedName(value = "address")
    private String address;

    /**
     * Read from "is_like" as an int. When the key is absent Gson leaves the Java default 0, which
     * cannot be told apart from an explicit 0 in the payload.
     */
    @SerializedName(value = "is_like")
    private int isLike;

    @SerializedName(value = "custom_hint")
    private String customHint;

    /**
     * Bound to the all-lowercase key "brandlogo", whereas most keys in this class are camelCase.
     * Gson matches keys case-sensitively, so "brandLogo" in the JSON would not fill this field.
     */
    @SerializedName(value = "brandlogo")
    private String brandLogo;

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public String getCustomHint() {
        return customHint;
    }

    public void setCustomHint(String customHint) {
        this.customHint = customHint;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getViews() {
        return views;
    }

    public void setAllocateViews(String allocateViews) {
        this.allocateViews = allocateViews;
    }

    public String getAllocateViews() {
        return allocateViews;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdPath(String adPath) {
        this.adPath = adPath;
    }

    public String getAdPath() {
        return adPath;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }

    public void setIsOffer(String isOffer) {
        this.isOffer = isOffer;
    }

    public String getIsOffer() {
        return isOffer;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    public String getOfferName() {
        return offerName;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCost() {
        return cost;
    }

    public void setOfferTime(String offerTime) {
        this.offerTime = offerTime;
    }

    public String getOfferTime() {
        return offerTime;
    }

    public void setOfferDetail(String offerDetail) {
        this.offerDetail = offerDetail;
    }

    public String getOfferDetail() {
        return offerDetail;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLon() {
        return lon;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getContactNo() {
        return contactNo;
    }
}
