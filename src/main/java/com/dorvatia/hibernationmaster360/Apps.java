/*
 * Plain holder for one list row: its display label, package name and icon, with no validation.
 */
package com.dorvatia.hibernationmaster360;

import android.graphics.drawable.Drawable;

public class Apps {
    String text;
    Drawable img;
    String packageName;

    public Apps(String textName, String packageName, Drawable icon){
        this.text = textName;
        this.img = icon;
        this.packageName = packageName;
    }
}
