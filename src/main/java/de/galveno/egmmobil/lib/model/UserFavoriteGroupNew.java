/*
 * Represents a group heading in a list of UserFavoriteInterface items, where only the group name
 * and the favorite flag carry data. Id, favorite id, label, subtext and type are all null, and
 * isPreviousSeason and isTableAvailable are false, so callers reading those members must handle
 * the nulls.
 */
package de.galveno.egmmobil.lib.model;

import android.content.Context;

import de.galveno.egmmobil.lib.data.util.FavoriteType;
import de.galveno.egmmobil.lib.interfaces.UserFavoriteInterface;

public class UserFavoriteGroupNew implements UserFavoriteInterface {

    private String name;
    /**
     * Starts true until setFavorite changes it.
     */
    private boolean isFavorite = true;

    public UserFavoriteGroupNew(String name) {
        this.name = name;
    }

    @Override
    public String getFavoriteId() {
        return null;
    }

    @Override
    public Long getId() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getSubtext(Context context, boolean showSeason) {
        return null;
    }

    @Override
    public FavoriteType getType() {
        return null;
    }

    @Override
    public boolean isPreviousSeason() {
        return false;
    }

    @Override
    public boolean isTableAvailable() {
        return false;
    }

    @Override
    public String getGroupName() {
        return name;
    }

    @Override
    public boolean isFavorite() {
        return isFavorite;
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

}
