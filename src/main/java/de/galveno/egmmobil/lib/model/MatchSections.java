/*
 * Maps int section ids to the LivetickerState each section stands for, with seven entries in LIST.
 */
package de.galveno.egmmobil.lib.model;

import java.util.LinkedHashMap;

public final class MatchSections {

    /**
     * ID_NONE has no entry in LIST, so looking it up returns null.
     */
    public static final int ID_NONE = 0;
    public static final int ID_PREVIEW = 1;
    public static final int ID_HALFTIME_1 = 2;
    public static final int ID_HALFTIME_2 = 3;
    public static final int ID_EXTRA_TIME_1 = 4;
    public static final int ID_EXTRA_TIME_2 = 5;
    public static final int ID_PENALTY= 6;
    public static final int ID_ENDED = 7;

    public static final LinkedHashMap<Integer, LivetickerState> LIST;

    static {
        // LinkedHashMap keeps insertion order, so iterating LIST walks the sections from PREVIEW
        // through ENDED, ids 1 to 7.
        LIST = new LinkedHashMap<>();
        LIST.put(ID_PREVIEW, LivetickerState.PREVIEW);
        LIST.put(ID_HALFTIME_1, LivetickerState.HALFTIME_1_STARTED);
        LIST.put(ID_HALFTIME_2, LivetickerState.HALFTIME_2_STARTED);
        LIST.put(ID_EXTRA_TIME_1, LivetickerState.EXTRA_TIME_1_STARTED);
        LIST.put(ID_EXTRA_TIME_2, LivetickerState.EXTRA_TIME_2_STARTED);
        LIST.put(ID_PENALTY, LivetickerState.PENALTY_STARTED);
        LIST.put(ID_ENDED, LivetickerState.ENDED);
    }

}
