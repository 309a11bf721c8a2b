/*
 * Keeps a named group of favorite items in a SparseArray keyed by child position, plus a favorite
 * flag that starts as true. Children are read and replaced by position, and setChilds swaps in a
 * whole array.
 */
package de.galveno.egmmobil.lib.model;

import android.util.SparseArray;

import de.galveno.egmmobil.lib.interfaces.UserFavoriteInterface;

public class UserFavoriteGroup {

    private String name;
    /**
     * getChilds hands out this same array, so changes made through it show here too; getChild
     * returns null for a position that was never set.
     */
    private SparseArray<UserFavoriteInterface> mChilds = new SparseArray<>();
    private boolean isFavorite = true;

    public UserFavoriteGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SparseArray<UserFavoriteInterface> getChilds() {
        return mChilds;
    }

    public void setChilds(SparseArray<UserFavoriteInterface> mChilds) {
        this.mChilds = mChilds;
    }

    public UserFavoriteInterface getChild(int position) {
        return this.mChilds.get(position);
    }

    public void setChild(int childPosition, UserFavoriteInterface child) {
        this.mChilds.put(childPosition, child);
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }


}
