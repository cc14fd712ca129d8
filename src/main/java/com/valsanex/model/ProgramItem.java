/*
 * Gson model of a program entry that maps terse keys such as "pid", "progname" and "phostnam" to
 * String fields. Getters and setters pass values through unchanged, and a missing key leaves null.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class ProgramItem {

    @SerializedName(value = "pid")
    private String programId;

    @SerializedName(value = "progname")
    private String programName;

    @SerializedName(value = "phostnam")
    private String hostName;

    /**
     * Holds a channel id from "pchid" as a String, the same type as ChannelItem's channelId, so
     * the two are compared with equals.
     */
    @SerializedName(value = "pchid")
    private String channelId;

    /**
     * The rating from "prat" is text; any numeric comparison needs an explicit parse first.
     */
    @SerializedName(value = "prat")
    private String rating;

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
