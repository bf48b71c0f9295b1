package com.nortaren.thephysicsmachine.model;

import android.graphics.Bitmap;

/**
 * One tile of a menu grid: a title and an icon, which may be null.
 */
public class MenuItemModel {
    private String title;
    private Bitmap bitmap;

    public MenuItemModel(String title, Bitmap bitmap) {
        this.title = title;
        this.bitmap = bitmap;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
