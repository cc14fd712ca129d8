/*
 * Gson model of one order entry whose keys share the "o_" prefix, such as "o_id" and "o_amount".
 * All five fields are Strings, so a missing key leaves null.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class OrderItem {

    @SerializedName(value = "o_id")
    private String orderId;

    @SerializedName(value = "o_name")
    private String name;

    /**
     * The amount is text, so arithmetic needs a parse, which fails on null or non-numeric values.
     */
    @SerializedName(value = "o_amount")
    private String amount;

    @SerializedName(value = "o_path")
    private String path;

    /**
     * image and path come from separate keys, "o_image" and "o_path", and are stored
     * independently.
     */
    @SerializedName(value = "o_image")
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
