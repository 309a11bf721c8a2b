/*
 * Carries one update for a liveticker's match section: the liveticker id, the section number and a
 * duration in milliseconds, all fixed in the constructor.
 */
package de.galveno.egmmobil.lib.model;

public class LivetickerUpdateMinuteData {

    private final String livetickerId;
    private final int matchSectionId;
    private final long durationMillis;

    public LivetickerUpdateMinuteData(String livetickerId, int matchSectionId, long durationMillis) {
        this.livetickerId = livetickerId;
        this.matchSectionId = matchSectionId;
        this.durationMillis = durationMillis;
    }

    public String getLivetickerId() {
        return livetickerId;
    }

    public int getMatchSectionId() {
        return matchSectionId;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    /**
     * Log form: section 2 with 45000 gives "update matchsection: 2 with duration 45000".
     */
    @Override
    public String toString() {
        return "update matchsection: " + matchSectionId + " with duration " + durationMillis;
    }

}
