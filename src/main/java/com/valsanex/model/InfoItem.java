/*
 * Gson model of an informational entry with an int id and String title and description. A missing
 * id stays 0 and missing text stays null.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class InfoItem {

    @SerializedName(value = "id")
    private int id;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "description")
    private String description;

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
