package com.leocardz.aelv.library;

import android.view.View;

/**
 * Stand-in for the expandable list library's row holder: it keeps the view that wraps the row's
 * text.
 */
public class AelvListViewHolder {

    private View viewWrap;

    public void setViewWrap(View viewWrap) {
        this.viewWrap = viewWrap;
    }
}
