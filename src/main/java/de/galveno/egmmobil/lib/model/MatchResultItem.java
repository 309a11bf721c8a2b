/*
 * One row of a result table: a MatchResultType names what is counted, and the home and away values
 * are held as strings beside an int text resource and an int icon resource for showing the row.
 * Type and resources are fixed once built. The values start null and are filled through the
 * setters.
 */
package de.galveno.egmmobil.lib.model;

public class MatchResultItem {

    public enum MatchResultType{
        GOALS,
        GOALS_PLUS,
        GOALS_MINUS,
        POINTS,
        YELLOW_CARDS,
        YELLOW_RED_CARDS,
        RED_CARDS,
        TIME_PENALTIES,
        UNSPORTSMANLIKE_CONDUCTS,
        HALFTIME_GOALS,
        AFTER_REGULAR_TIME,
        AFTER_EXTRA_TIME
    }

    private final MatchResultType type;

    private String homeResult;

    private String awayResult;

    private final int typeIconRessource;

    private final int typeTextRessource;

    /**
     * Takes the text resource before the icon resource, which is the reverse of the field order.
     */
    public MatchResultItem(MatchResultType type, int typeText, int typeIcon) {
        this.type = type;
        this.homeResult = null;
        this.awayResult = null;
        this.typeIconRessource = typeIcon;
        this.typeTextRessource = typeText;
    }

    public String getHomeResult() {
        return homeResult;
    }

    public void setHomeResult(String homeResult) {
        this.homeResult = homeResult;
    }

    public String getAwayResult() {
        return awayResult;
    }

    public void setAwayResult(String awayResult) {
        this.awayResult = awayResult;
    }

    public int getTypeIconRessource() {
        return typeIconRessource;
    }

    public int getTypeTextRessource() {
        return typeTextRessource;
    }

    public MatchResultType getType() {
        return type;
    }
}
