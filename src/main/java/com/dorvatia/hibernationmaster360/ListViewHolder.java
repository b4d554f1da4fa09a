/*
 * Holds a row's text view on top of the library holder base; ListAdapter creates one per inflated
 * row and hides it on non-divider rows.
 */
package com.dorvatia.hibernationmaster360;

import android.widget.TextView;

import com.leocardz.aelv.library.AelvListViewHolder;

public class ListViewHolder extends AelvListViewHolder {

    private TextView textView;

    public ListViewHolder(TextView textView) {
        this.textView = textView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

}
