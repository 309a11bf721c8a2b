package de.galveno.egmmobil.lib.data.util;

import android.content.Context;
import android.text.TextUtils;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;

/**
 * Reads the stored team favorites once, on construction, for the team filter of the match and
 * division requests: activated teams are the include ids, deactivated ones the exclude ids. Ids
 * are combined comma separated.
 */
public class TeamFavoriteServiceHelper {

    private final String[] mIncludeIds;
    private final String[] mExcludeIds;

    public TeamFavoriteServiceHelper(Context context) {
        PersistenceFacade storage = PersistenceFacadeFactory.getInstance(context);
        mIncludeIds = storage.loadFavoriteIds(FavoriteType.TEAM, true);
        mExcludeIds = storage.loadFavoriteIds(FavoriteType.TEAM, false);
    }

    /**
     * @return true when at least one team favorite is activated
     */
    public boolean hasActivatedFavorites() {
        return hasIncludeIds();
    }

    public boolean hasIncludeIds() {
        return mIncludeIds != null && mIncludeIds.length > 0;
    }

    public String getIncludeIdsCombined() {
        return hasIncludeIds() ? TextUtils.join(",", mIncludeIds) : null;
    }

    public boolean hasExcludeIds() {
        return mExcludeIds != null && mExcludeIds.length > 0;
    }

    public String getExcludeIdsCombined() {
        return hasExcludeIds() ? TextUtils.join(",", mExcludeIds) : null;
    }
}
