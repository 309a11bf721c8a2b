package de.galveno.egmmobil.lib.data.util;

import de.galveno.egmmobil.lib.vo.LivetickerPlayerVo;

import java.util.Comparator;

/**
 * Orders players as a lineup: the starting eleven before the substitutes, the keeper first, then
 * by position and jersey number (missing or negative values last), then by last and first name.
 */
public class PlayerLineupComparator implements Comparator<LivetickerPlayerVo> {

    @Override
    public int compare(LivetickerPlayerVo lhs, LivetickerPlayerVo rhs) {
        if (lhs.isInStartingEleven() != rhs.isInStartingEleven()) {
            return lhs.isInStartingEleven() ? -1 : 1;
        }
        if (lhs.isKeeper() != rhs.isKeeper()) {
            return lhs.isKeeper() ? -1 : 1;
        }
        int diff = compareNumbers(lhs.getPosition(), rhs.getPosition());
        if (diff == 0) {
            diff = compareNumbers(lhs.getJerseyNumber(), rhs.getJerseyNumber());
        }
        if (diff == 0) {
            diff = compareTexts(lhs.getLastname(), rhs.getLastname());
        }
        if (diff == 0) {
            diff = compareTexts(lhs.getFirstname(), rhs.getFirstname());
        }
        return diff;
    }

    private static int compareNumbers(Integer lhs, Integer rhs) {
        int left = lhs == null || lhs < 0 ? Integer.MAX_VALUE : lhs;
        int right = rhs == null || rhs < 0 ? Integer.MAX_VALUE : rhs;
        return left < right ? -1 : (left == right ? 0 : 1);
    }

    private static int compareTexts(String lhs, String rhs) {
        return (lhs == null ? "" : lhs).compareToIgnoreCase(rhs == null ? "" : rhs);
    }
}
