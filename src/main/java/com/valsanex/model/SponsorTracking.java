/*
 * Gson model of sponsor-ad tracking counters, with every field an int bound to its JSON key. Any
 * key absent from the payload therefore leaves 0, and the accessors store and return values
 * without checks.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class SponsorTracking {

    @SerializedName(value = "trackingid")
    private int trackingId;

    @SerializedName(value = "sponsor_ad")
    private int sponsorAd;

    /**
     * Complete and skipped views come from "complete_views" and "skip_views" as separate counters;
     * nothing here sums or reconciles them.
     */
    @SerializedName(value = "complete_views")
    private int completeViews;

    @SerializedName(value = "skip_views")
    private int skipViews;

    /**
     * Shares the "watchTime" key with AdStats and ViewLog, and like them stores a plain int.
     */
    @SerializedName(value = "watchTime")
    private int watchTime;


    public int getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(int trackingId) {
        this.trackingId = trackingId;
    }

    public int getSponsorAd() {
        return sponsorAd;
    }

    public void setSponsorAd(int sponsorAd) {
        this.sponsorAd = sponsorAd;
    }

    public int getCompleteViews() {
        return completeViews;
    }

    public void setCompleteViews(int completeViews) {
        this.completeViews = completeViews;
    }


    public int getSkipViews() {
        return skipViews;
    }

    public void setSkipViews(int skipViews) {
        this.skipViews = skipViews;
    }

    public int getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(int watchTime) {
        this.watchTime = watchTime;
    }
}
