/*
 * Maps a sponsor ad's id, name, ad path, status and validity from JSON through @SerializedName.
 * The int id stays 0 when missing, and absent String keys leave null. Only id, name and adPath can
 * be changed after decoding.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a sponsor ad. status and validity have getters only, so they are set just through
 * deserialization.
 */
public class VoucherItem {

    @SerializedName(value = "id")
    private int id;

    @SerializedName(value = "name")
    private String name;

    /**
     * Read from the snake_case key "ad_path", while AdDetails reads its adPath from "adPath".
     */
    @SerializedName(value = "ad_path")
    private String adPath;

    @SerializedName(value = "status")
    private String status;

    /**
     * Validity is kept as raw text with no date parsing.
     */
    @SerializedName(value = "validity")
    private String validity;

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setAdPath(String adPath) {
        this.adPath = adPath;
    }

    public String getAdPath() {
        return adPath;
    }

    public String getStatus() {
        return status;
    }

    public String getValidity() {
        return validity;
    }
}
