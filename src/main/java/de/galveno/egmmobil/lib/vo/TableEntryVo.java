/*
 * Read-only table row: rank, team, match count, goals for and against, points, and flags for
 * promotion, relegation and playoff. Goal difference is not stored; a caller derives it, for
 * example 30 goalsPlus minus 18 goalsMinus gives 12.
 */
package de.galveno.egmmobil.lib.vo;

/**
 * One row of a division table.
 */
public class TableEntryVo {

    private int position;
    private TeamVo team;
    private int matchesTotal;
    private int goalsPlus;
    private int goalsMinus;
    private int points;
    /**
     * The three flags are independent booleans; nothing here stops more than one being true.
     */
    private boolean promotion;
    private boolean relegation;
    private boolean playoff;

    public int getPosition() {
        return position;
    }

    public TeamVo getTeam() {
        return team;
    }

    public int getMatchesTotal() {
        return matchesTotal;
    }

    public int getGoalsPlus() {
        return goalsPlus;
    }

    public int getGoalsMinus() {
        return goalsMinus;
    }

    public int getPoints() {
        return points;
    }

    public boolean isPromotion() {
        return promotion;
    }

    public boolean isRelegation() {
        return relegation;
    }

    public boolean isPlayoff() {
        return playoff;
    }
}
