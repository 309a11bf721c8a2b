/*
 * Common view of one favorite item: a label, a subtext that depends on a Context and on whether
 * selection is shown, a FavoriteType, a Long id and a String favorite id, a group name and three
 * flags. Only the favorite flag can be changed through this interface.
 */
package de.galveno.egmmobil.lib.interfaces;

import android.content.Context;

import de.galveno.egmmobil.lib.data.util.FavoriteType;

public interface UserFavoriteInterface {

    String getLabel();

    String getSubtext(Context context, boolean isSelectionShown);

    FavoriteType getType();

    Long getId();

    String getFavoriteId();

    String getGroupName();

    boolean isTableAvailable();

    boolean isFavorite();

    void setFavorite(boolean isFavorite);

    boolean isPreviousSeason();
}
