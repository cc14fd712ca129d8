/*
 * Maps per-ad counters from JSON into int fields through @SerializedName, with plain getters and
 * setters and no logic between them. Because every field is a primitive, any key missing from the
 * payload leaves 0 rather than null, so a 0 may mean "absent" as well as "none". The keys mix
 * styles, such as "GTid", "my_like", "skipviews" and "watchTime", and only the annotations link
 * them to the Java names.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

/**
 * Interaction statistics of an ad.
 */
public class AdStats {

    /**
     * Read from the key "GTid". Here adId is an int, while AdDetails keeps adId as a String, so
     * matching the two needs a conversion.
     */
    @SerializedName(value = "GTid")
    private int gtId;

    @SerializedName(value = "adId")
    private int adId;

    @SerializedName(value = "dial")
    private int dial;

    @SerializedName(value = "order")
    private int order;

    @SerializedName(value = "share")
    private int share;

    @SerializedName(value = "detail")
    private int detail;

    @SerializedName(value = "map")
    private int map;

    @SerializedName(value = "my_like")
    private int myLike;

    /**
     * Successful, failed and skipped views are three independent counters. Nothing in this class
     * keeps them consistent with one another.
     */
    @SerializedName(value = "success_views")
    private int successViews;

    @SerializedName(value = "failure_views")
    private int failureViews;

    @SerializedName(value = "skipviews")
    private int skipViews;

    /**
     * Whole-number value taken as is from "watchTime", with no unit conversion in this class.
     */
    @SerializedName(value = "watchTime")
    private int watchTime;

    public int getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(int watchTime) {
        this.watchTime = watchTime;
    }

    public int getGtId() {
        return gtId;
    }

    public void setGtId(int gtId) {
        this.gtId = gtId;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public int getDial() {
        return dial;
    }

    public void setDial(int dial) {
        this.dial = dial;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getDetail() {
        return detail;
    }

    public void setDetail(int detail) {
        this.detail = detail;
    }

    public int getMap() {
        return map;
    }

    public void setMap(int map) {
        this.map = map;
    }

    public int getMyLike() {
        return myLike;
    }

    public void setMyLike(int myLike) {
        this.myLike = myLike;
    }

    public int getSuccessViews() {
        return successViews;
    }

    public void setSuccessViews(int successViews) {
        this.successViews = successViews;
    }

    public int getFailureViews() {
        return failureViews;
    }

    public void setFailureViews(int failureViews) {
        this.failureViews = failureViews;
    }

    public int getSkipViews() {
        return skipViews;
    }

    public void setSkipViews(int skipViews) {
        this.skipViews = skipViews;
    }
}
