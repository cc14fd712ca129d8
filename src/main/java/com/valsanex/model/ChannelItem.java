/*
 * Gson model of one channel entry, mapping short keys such as "chid" and "chtitl" to String
 * fields. A missing key leaves null.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class ChannelItem {

    @SerializedName(value = "chid")
    private String channelId;

    @SerializedName(value = "chimgpath")
    private String channelImagePath;

    @SerializedName(value = "chtitl")
    private String channelTitle;

    /**
     * Holds a category id as a String, the same type as CategoryItem's categoryId. Comparing the
     * two must use equals, not ==.
     */
    @SerializedName(value = "chcatid")
    private String channelCategoryId;

    /**
     * Selection state is stored as text. It has only a setter, so it is read back only through
     * reflection such as Gson.
     */
    @SerializedName(value = "chisselect")
    private String channelIsSelected;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelImagePath() {
        return channelImagePath;
    }

    public void setChannelImagePath(String channelImagePath) {
        this.channelImagePath = channelImagePath;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getChannelCategoryId() {
        return channelCategoryId;
    }

    public void setChannelCategoryId(String channelCategoryId) {
        this.channelCategoryId = channelCategoryId;
    }

    public void setChannelIsSelected(String channelIsSelected) {
        this.channelIsSelected = channelIsSelected;
    }
}
