package de.galveno.egmmobil.lib.data.util;

import de.galveno.egmmobil.lib.R;

/**
 * Maps the competitionBasicTypeId of a division to its filter type and icon. The id is the
 * position of the type in Type; 0 (ALL) stands for no particular type.
 */
public class CompetitionBasicType {

    public enum Type {
        ALL,
        CUP,
        CHAMPIONSHIP,
        TOURNAMENT,
        INDOOR,
        FRIENDLY,
        FUTSAL
    }

    /**
     * @return the type of the id, or ALL for 0 and unknown ids
     */
    static Type getType(int competitionBasicTypeId) {
        if (competitionBasicTypeId > 0 && competitionBasicTypeId < Type.values().length) {
            return Type.values()[competitionBasicTypeId];
        }
        return Type.ALL;
    }

    /**
     * @return the drawable of the type, or 0 when the id has no icon
     */
    public static int getResource(int competitionBasicTypeId) {
        switch (getType(competitionBasicTypeId)) {
            case CUP:
                return R.drawable.ic_competition_cup;
            case CHAMPIONSHIP:
                return R.drawable.ic_competition_championship;
            case TOURNAMENT:
                return R.drawable.ic_competition_tournament;
            case INDOOR:
                return R.drawable.ic_competition_indoor;
            case FRIENDLY:
                return R.drawable.ic_competition_friendly;
            case FUTSAL:
                return R.drawable.ic_competition_futsal;
            default:
                return 0;
        }
    }
}
