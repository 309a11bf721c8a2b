/*
 * Pairs the home and away player collections of one liveticker in a single value.
 */
package de.galveno.egmmobil.lib.vo;

import java.util.Collection;

public class LivetickerPlayerContainerVo {
    /**
     * Both fields are public and final, so the references cannot be reassigned, but the
     * collections are stored as passed in and their contents stay changeable.
     */
    public final Collection<LivetickerPlayerVo> home;
    public final Collection<LivetickerPlayerVo> away;

    public LivetickerPlayerContainerVo(Collection<LivetickerPlayerVo> home, Collection<LivetickerPlayerVo> away) {
        this.home = home;
        this.away = away;
    }

    public Collection<LivetickerPlayerVo> getHome() {
        return home;
    }
    public Collection<LivetickerPlayerVo> getAway() {
        return away;
    }
}
