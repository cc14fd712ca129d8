/*
 * Gson model of a news entry in which every field is a String, including the id and the date. The
 * fields carry no access modifier, so other classes in com.valsanex.model can read and write them
 * directly, bypassing the accessors.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class NewsItem {

    @SerializedName(value = "id")
    String id;

    @SerializedName(value = "title")
    String title;

    @SerializedName(value = "desc")
    String desc;

    /**
     * The date is kept as raw text; no parsing or format check happens here.
     */
    @SerializedName(value = "date")
    String date;

    @SerializedName(value = "imagePath")
    String imagePath;

    /**
     * Has a setter but no getter, so its value is read back only through direct package access or
     * reflection.
     */
    @SerializedName(value = "notiId")
    String notiId;

    public String getId() {
        return id;
    }

    public void setNotiId(String notiId) {
        this.notiId = notiId;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
