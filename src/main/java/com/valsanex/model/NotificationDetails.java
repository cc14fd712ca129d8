/*
 * Gson model of a notification payload whose "noti"-prefixed keys map onto package-private fields.
 * The class also carries contactNo and orderUrl, which use the same key names as in AdDetails.
 * Every field is a String except notiTrackId, so missing keys leave null, except that key, which
 * leaves 0. Several fields have setters but no getters and are therefore read only through direct
 * package access or reflection.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class NotificationDetails {

    @SerializedName(value = "notiId")
    String notiId;

    /**
     * notiMsg is write-only through accessors: setNotiMsg exists, getNotiMsg does not.
     */
    @SerializedName(value = "notiMsg")
    String notiMsg;
    @SerializedName(value = "notiTitle")
    String notiTitle;
    @SerializedName(value = "notiDesc")
    String notiDesc;
    /**
     * notiAdType and notiIsOffer, which follows it, have setters but no getters. notiIsOffer holds
     * its flag as text.
     */
    @SerializedName(value = "notiAdType")
    String notiAdType;
    @SerializedName(value = "notiIsOffer")
    String notiIsOffer;
    @SerializedName(value = "notiOName")
    String notiOName;
    @SerializedName(value = "notiOTime")
    String notiOTime;
    @SerializedName(value = "notiODetail")
    String notiODetail;
    /**
     * The Java name notiLat is bound to the JSON key "notiLate" through this annotation. Changing
     * the key string changes which payload field is read.
     */
    @SerializedName(value = "notiLate")
    String notiLat;
    /**
     * The longitude, like the latitude, is text and needs parsing before numeric use.
     */
    @SerializedName(value = "notiLong")
    String notiLong;
    /**
     * Bound to the lowercase key "notiadd"; Gson's case-sensitive matching means "notiAdd" in the
     * payload would not fill it.
     */
    @SerializedName(value = "notiadd")
    String notiAdd;
    @SerializedName(value = "contactNo")
    String contactNo;
    @SerializedName(value = "orderUrl")
    String orderUrl;

    /**
     * The random id is kept as a String and is never generated or checked here; it only holds what
     * the payload or the setter supplies.
     */
    @SerializedName(value = "notiRandomId")
    String notiRandomId;

    /**
     * Cost as text, mirroring AdDetails.cost.
     */
    @SerializedName(value = "notiCost")
    String notiCost;

    /**
     * Read from "noti_track_id" as an int; absent means 0.
     */
    @SerializedName(value = "noti_track_id")
    int notiTrackId;

    public int getNotiTrackId() {
        return notiTrackId;
    }

    public void setNotiTrackId(int notiTrackId) {
        this.notiTrackId = notiTrackId;
    }

    public void setNotiRandomId(String notiRandomId) {
        this.notiRandomId = notiRandomId;
    }

    public String getNotiRandomId() {
        return notiRandomId;
    }

    public void setNotiCost(String notiCost) {
        this.notiCost = notiCost;
    }

    public String getNotiCost() {
        return notiCost;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setNotiId(String notiId) {
        this.notiId = notiId;
    }

    public String getNotiId() {
        return notiId;
    }

    public void setNotiMsg(String notiMsg) {
        this.notiMsg = notiMsg;
    }

    public String getNotiTitle() {
        return notiTitle;
    }

    public void setNotiTitle(String notiTitle) {
        this.notiTitle = notiTitle;
    }

    public String getNotiDesc() {
        return notiDesc;
    }

    public void setNotiDesc(String notiDesc) {
        this.notiDesc = notiDesc;
    }

    public String getNotiOName() {
        return notiOName;
    }

    public void setNotiAdType(String notiAdType) {
        this.notiAdType = notiAdType;
    }

    public String getNotiOTime() {
        return notiOTime;
    }

    public void setNotiIsOffer(String notiIsOffer) {
        this.notiIsOffer = notiIsOffer;
    }

    public String getNotiODetail() {
        return notiODetail;
    }

    public void setNotiOName(String notiOName) {
        this.notiOName = notiOName;
    }

    public String getNotiLat() {
        return notiLat;
    }

    public void setNotiOTime(String notiOTime) {
        this.notiOTime = notiOTime;
    }

    public String getNotiLong() {
        return notiLong;
    }

    public void setNotiODetail(String notiODetail) {
        this.notiODetail = notiODetail;
    }

    public String getNotiAdd() {
        return notiAdd;
    }

    public void setNotiLat(String notiLat) {
        this.notiLat = notiLat;
    }

    public void setNotiLong(String notiLong) {
        this.notiLong = notiLong;
    }

    public void setNotiAdd(String notiAdd) {
        this.notiAdd = notiAdd;
    }
}
