/*
 * Groups the match list items that share one date string. The items are kept in a SparseArray
 * keyed by int position, so rows can be looked up or placed by index.
 */
package de.galveno.egmmobil.lib.model;

import android.util.SparseArray;

public class MatchListGroup {

    private String date;

    private SparseArray<MatchListItem> mChilds = new SparseArray<>();

    public MatchListGroup(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public SparseArray<MatchListItem> getChilds() {
        return mChilds;
    }


    public void setChilds(SparseArray<MatchListItem> mChilds) {
        this.mChilds = mChilds;
    }

    /**
     * SparseArray.get returns null for a position that holds no item.
     */
    public MatchListItem getChild(int pos) {
        return mChilds.get(pos);
    }

    public void setChild(int pos, MatchListItem item) {
        mChilds.put(pos, item);
    }
}
