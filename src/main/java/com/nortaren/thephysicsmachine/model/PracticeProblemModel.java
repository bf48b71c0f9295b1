package com.nortaren.thephysicsmachine.model;

/**
 * One generated practice problem: its base64 image, the filled-in text, and either the computed
 * result or a stored answer.
 */
public class PracticeProblemModel {
    private String img_icon;
    private String text;
    private double result;
    private String answer;

    public String getImg_icon() {
        return img_icon;
    }

    public void setImg_icon(String img_icon) {
        this.img_icon = img_icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public double getResult() {
        return result;
    }

    public void setResult(double result) {
        this.result = result;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
