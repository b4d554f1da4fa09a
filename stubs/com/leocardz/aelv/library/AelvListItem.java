package com.leocardz.aelv.library;

/**
 * Stand-in for the expandable list library's item: it keeps the holder of the row now showing it.
 */
public class AelvListItem {

    private AelvListViewHolder holder;

    public void setHolder(AelvListViewHolder holder) {
        this.holder = holder;
    }
}
