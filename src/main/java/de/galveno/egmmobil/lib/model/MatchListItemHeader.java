/*
 * A date header row for the match list that answers only the date and weekday queries of
 * MatchListItemInterface and returns null for every match, team and division query.
 */
package de.galveno.egmmobil.lib.model;

import de.galveno.egmmobil.lib.interfaces.MatchListItemInterface;
import de.galveno.egmmobil.lib.util.DateHandler;
import de.galveno.egmmobil.lib.vo.DivisionVo;
import de.galveno.egmmobil.lib.vo.MatchVo;
import de.galveno.egmmobil.lib.vo.TeamVo;

import java.text.ParseException;

public class MatchListItemHeader implements MatchListItemInterface {

    private String mWeekDay;
    private String mDate;

    public MatchListItemHeader(String date) {
        // A null or empty date leaves both fields null. If the weekday cannot be parsed, mWeekDay
        // stays null but mDate is still stored.
        if(date != null && !date.isEmpty()) {
            try {
                mWeekDay = DateHandler.renderWeekday(date);
            } catch (ParseException e) {
                // should be no problem!
            }

            mDate = date;
        }
    }

    @Override
    public String getWeekday() {
        return mWeekDay;
    }

    @Override
    public String getDate() {
        return mDate;
    }

    @Override
    public TeamVo getAwayTeam() {
        return null;
    }

    @Override
    public DivisionVo getDivision() {
        return null;
    }

    @Override
    public TeamVo getHomeTeam() {
        return null;
    }

    @Override
    public MatchVo getMatch() {
        return null;
    }
}
