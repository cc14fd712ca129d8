/*
 * Gson model of one question-and-answer pair. The int id stays 0 when "id" is missing, and absent
 * question or answer text leaves null.
 */
package com.valsanex.model;

import com.google.gson.annotations.SerializedName;

public class FaqItem {

    @SerializedName(value = "id")
    private int id;

    @SerializedName(value = "question")
    private String question;

    @SerializedName(value = "answer")
    private String answer;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestion() {
        return question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }
}
