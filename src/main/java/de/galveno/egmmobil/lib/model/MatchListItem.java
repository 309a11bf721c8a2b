/*
 * Wraps one match row for the match list: the match, its home and away teams, its division, and a
 * flag for whether the row's context view is shown. It shares MatchListItemInterface with
 * MatchListItemHeader, so one list can hold both kinds of rows. This row answers the date and
 * weekday queries with null, while the header answers the match queries with null.
 */
package de.galveno.egmmobil.lib.model;

import de.galveno.egmmobil.lib.interfaces.MatchListItemInterface;
import de.galveno.egmmobil.lib.vo.DivisionVo;
import de.galveno.egmmobil.lib.vo.MatchVo;
import de.galveno.egmmobil.lib.vo.TeamVo;

/**
 * Model to be used by the MatchList
 */

public class MatchListItem implements MatchListItemInterface {

    private MatchVo mMatch;
    private TeamVo mHomeTeam;
    private TeamVo mAwayTeam;
    private DivisionVo mDivision;
    /**
     * Starts hidden, and only setContextVisible changes it.
     */
    private boolean mContextVisible = false;

    public MatchListItem(MatchVo match, TeamVo homeTeam, TeamVo awayTeam, DivisionVo division) {
        mMatch = match;
        mHomeTeam = homeTeam;
        mAwayTeam = awayTeam;
        mDivision = division;
    }

    public MatchVo getMatch() {
        return mMatch;
    }

    public void setMatch(MatchVo match) {
        mMatch = match;
    }

    public TeamVo getHomeTeam() {
        return mHomeTeam;
    }

    public void setHomeTeam(TeamVo homeTeam) {
        mHomeTeam = homeTeam;
    }

    public TeamVo getAwayTeam() {
        return mAwayTeam;
    }

    public void setAwayTeam(TeamVo awayTeam) {
        mAwayTeam = awayTeam;
    }

    public DivisionVo getDivision() {
        return mDivision;
    }

    /**
     * Always null here, since date and weekday come from header rows.
     */
    @Override
    public String getDate() {
        return null;
    }

    @Override
    public String getWeekday() {
        return null;
    }

    public void setDivision(DivisionVo mDivision) {
        this.mDivision = mDivision;
    }

    public boolean isContextVisible() {
        return mContextVisible;
    }

    public void setContextVisible(boolean contextVisible) {
        this.mContextVisible = contextVisible;
    }
}
