/*
 * Gson model of one interaction log entry. Every field is a package-private int, so a missing key
 * leaves 0. Several Java names differ from their keys: order reads "orderr", myLike reads "mylike"
 * and skipCount reads "nskip". Some fields have only a getter or only a setter.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class ViewLog {

    @SerializedName(value = "id")
    int id;

    /**
     * seen has a setter but no getter, so it is read back only through package access or
     * reflection.
     */
    @SerializedName(value = "seen")
    int seen;

    @SerializedName(value = "dial")
    int dial;

    /**
     * Bound to the key "orderr", not "order"; AdStats uses "order" for its own order field.
     */
    @SerializedName(value = "orderr")
    int order;

    @SerializedName(value = "share")
    int share;

    @SerializedName(value = "detail")
    int detail;

    @SerializedName(value = "map")
    int map;

    @SerializedName(value = "mylike")
    int myLike;

    /**
     * watchTime and skipCount are plain ints copied from the payload with no conversion.
     */
    @SerializedName(value = "watchTime")
    int watchTime;

    /**
     * Skips are counted under the key "nskip" here, while AdStats uses "skipviews" and
     * SponsorTracking uses "skip_views".
     */
    @SerializedName(value = "nskip")
    int skipCount;

    public int getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public int getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(int watchTime) {
        this.watchTime = watchTime;
    }

    public int getMyLike() {
        return myLike;
    }


    public void setMyLike(int myLike) {
        this.myLike = myLike;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDial() {
        return dial;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public int getOrder() {
        return order;
    }

    public void setDial(int dial) {
        this.dial = dial;
    }

    public int getShare() {
        return share;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getDetail() {
        return detail;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getMap() {
        return map;
    }

    public void setDetail(int detail) {
        this.detail = detail;
    }

    public void setMap(int map) {
        this.map = map;
    }
}
