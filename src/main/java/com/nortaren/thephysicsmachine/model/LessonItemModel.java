/*
 * Holds one lesson card's data: six strings are fixed by the constructor, while the icon bitmap
 * and the completed and practice flags are filled in afterwards through setters. The bitmap stays
 * null until set, and both flags read false until set.
 */
package com.nortaren.thephysicsmachine.model;

import android.graphics.Bitmap;

/**
 * One lesson card built from a "lessons" document; the icon bitmap is decoded separately and may
 * be null.
 */
public class LessonItemModel {
    private String title;
    private String description;
    private String id;
    private String videoId;
    private String unit;
    private String lessonNumber;
    /**
     * Null until setBitmap is called, so code drawing the card must handle a missing icon.
     */
    private Bitmap bitmap;
    /**
     * Both flags default to false, so a lesson counts as unfinished and without practice until the
     * loader sets them.
     */
    private boolean completed;
    private boolean hasPracticeProblems;

    /**
     * Takes only the text fields; the icon and the two flags arrive later through their setters.
     */
    public LessonItemModel(String title, String description, String id, String videoId,
                           String unit, String lessonNumber) {
        this.title = title;
        this.description = description;
        this.id = id;
        this.videoId = videoId;
        this.unit = unit;
        this.lessonNumber = lessonNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUnit() {
        return unit;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean getHasPracticeProblems() {
        return hasPracticeProblems;
    }

    public void setHasPracticeProblems(boolean hasPracticeProblems) {
        this.hasPracticeProblems = hasPracticeProblems;
    }
}
