/*
 * Holds a user's view counts and point totals: views as ints and points as doubles, bound to JSON
 * keys through @SerializedName. The fields are package-private, so code in the same package can
 * also reach them without the accessors. Objects come either from Gson or from the four-argument
 * constructor, which leaves id and refPoint at 0.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class UserPoints {

    @SerializedName(value = "id")
    int id;

    /**
     * Points use double, so sums of values such as 0.1 may not be exact and can show small
     * rounding error when displayed.
     */
    @SerializedName(value = "ref_point")
    double refPoint;

    @SerializedName(value = "todayViews")
    int todayViews;

    @SerializedName(value = "totalViews")
    int totalViews;

    @SerializedName(value = "totalpoint")
    double totalPoint;

    @SerializedName(value = "todaypoint")
    double todayPoint;

    /**
     * Explicit no-argument constructor; without it the four-argument one would remove the default.
     * Gson uses a no-argument constructor when one exists.
     */
    public UserPoints() {
    }

    /**
     * The parameter order puts the views pair as today then total, but the points pair as total
     * then today. For example, UserPoints(3, 40, 120.5, 7.5) gives todayViews 3, totalViews 40,
     * totalPoint 120.5 and todayPoint 7.5. id and refPoint stay 0.
     */
    public UserPoints(int todayViews, int totalViews, double totalPoint, double todayPoint) {
        this.todayViews = todayViews;
        this.totalViews = totalViews;
        this.totalPoint = totalPoint;
        this.todayPoint = todayPoint;
    }

    public double getRefPoint() {
        return refPoint;
    }

    public void setRefPoint(double refPoint) {
        this.refPoint = refPoint;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getTodayPoint() {
        return todayPoint;
    }

    public void setTodayPoint(double todayPoint) {
        this.todayPoint = todayPoint;
    }

    public void setTodayViews(int todayViews) {
        this.todayViews = todayViews;
    }

    public double getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(double totalPoint) {
        this.totalPoint = totalPoint;
    }

    public void setTotalViews(int totalViews) {
        this.totalViews = totalViews;
    }

    public int getId() {
        return id;
    }

    public int getTodayViews() {
        return todayViews;
    }

    public int getTotalViews() {
        return totalViews;
    }
}
