/*
 * Gson model of one survey entry, mapping short keys such as "sid", "squest" and "sdat" to String
 * fields, plus an int notiId. Missing String keys leave null and a missing notiId leaves 0.
 * surveyIsComplete has a setter but no getter, so it is read back only through reflection such as
 * Gson.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class SurveyItem {

    @SerializedName(value = "sid")
    private String surveyId;

    @SerializedName(value = "sname")
    private String surveyName;

    @SerializedName(value = "squest")
    private String surveyQuestion;

    /**
     * The survey date stays raw text; no format is enforced.
     */
    @SerializedName(value = "sdat")
    private String surveyDate;

    /**
     * Status and completion are strings under "sstats" and "siscomplete".
     */
    @SerializedName(value = "sstats")
    private String surveyStatus;

    /**
     * Completion is stored as text and is write-only through the accessors.
     */
    @SerializedName(value = "siscomplete")
    private String surveyIsComplete;

    /**
     * Cost is a String from "scost", as in AdDetails and NotificationDetails.
     */
    @SerializedName(value = "scost")
    private String surveyCost;

    /**
     * Filled from the JSON key "setNotiId" as an int, staying 0 when that key is absent.
     */
    @SerializedName(value = "setNotiId")
    private int notiId;

    public int getNotiId() {
        return notiId;
    }

    public void setNotiId(int notiId) {
        this.notiId = notiId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyQuestion(String surveyQuestion) {
        this.surveyQuestion = surveyQuestion;
    }

    public String getSurveyQuestion() {
        return surveyQuestion;
    }

    public void setSurveyDate(String surveyDate) {
        this.surveyDate = surveyDate;
    }

    public String getSurveyDate() {
        return surveyDate;
    }

    public void setSurveyStatus(String surveyStatus) {
        this.surveyStatus = surveyStatus;
    }

    public String getSurveyStatus() {
        return surveyStatus;
    }

    public String getSurveyCost() {
        return surveyCost;
    }

    public void setSurveyIsComplete(String surveyIsComplete) {
        this.surveyIsComplete = surveyIsComplete;
    }

    public void setSurveyCost(String surveyCost) {
        this.surveyCost = surveyCost;
    }
}
