/*
 * Gson model of one category entry that maps short JSON keys such as "cid", "cpath" and "ctitl" to
 * descriptive field names. All five fields are Strings, so a missing key leaves null.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class CategoryItem {

    @SerializedName(value = "cid")
    private String categoryId;

    @SerializedName(value = "cpath")
    private String categoryPath;

    @SerializedName(value = "ctitl")
    private String categoryTitle;

    @SerializedName(value = "csurvyid")
    private String categorySurveyId;

    /**
     * The selection flag is text, not a boolean. It has a setter but no getter, so outside this
     * class it is read only through reflection, such as Gson serialization.
     */
    @SerializedName(value = "cisselect")
    private String categoryIsSelected;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public String getCategorySurveyId() {
        return categorySurveyId;
    }

    public void setCategorySurveyId(String categorySurveyId) {
        this.categorySurveyId = categorySurveyId;
    }

    public void setCategoryIsSelected(String categoryIsSelected) {
        this.categoryIsSelected = categoryIsSelected;
    }
}
