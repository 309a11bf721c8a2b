/*
 * Holds one favorite item together with an int type tag; the tag is fixed at construction, while
 * setItem can swap the item.
 */
package de.galveno.egmmobil.lib.model;

import de.galveno.egmmobil.lib.interfaces.UserFavoriteInterface;

public class UserFavoriteContainer {

    private int mType;
    private UserFavoriteInterface mItem;

    public UserFavoriteContainer(int type, UserFavoriteInterface item) {
        mType = type;
        mItem = item;
    }

    public int getType() {
        return mType;
    }

    public UserFavoriteInterface getItem() {
        return mItem;
    }

    public void setItem(UserFavoriteInterface item) {
        this.mItem = item;
    }

}
