/*
 * List row model holding the spannable text whose prefix ListAdapter uses to pick a layout, plus a
 * drawable resource id that starts as R.drawable.down and can be changed.
 */
package com.dorvatia.hibernationmaster360;

import android.text.SpannableString;

import com.leocardz.aelv.library.AelvListItem;

public class ListItem extends AelvListItem {

    private SpannableString text;
    private int drawable;

    public ListItem(SpannableString text) {
        this.text = text;
        this.drawable = R.drawable.down;
    }

    public int getDrawable() {
        return drawable;
    }

    public SpannableString getText() {
        return text;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public void setText(SpannableString text) {
        this.text = text;
    }

}
