/*
 * Gson model pairing an int id with one String read from the key "Followus".
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class FollowUsItem {

    @SerializedName(value = "id")
    private int id;

    /**
     * The key starts with a capital F. Gson matches keys case-sensitively, so a payload key
     * "followus" would leave this null.
     */
    @SerializedName(value = "Followus")
    private String followUs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFollowUs(String followUs) {
        this.followUs = followUs;
    }

    public String getFollowUs() {
        return followUs;
    }
}
