/*
 * Read-only view of one match list row: the date and weekday as strings, plus the home team, away
 * team, division and match value objects.
 */
package de.galveno.egmmobil.lib.interfaces;

import de.galveno.egmmobil.lib.vo.DivisionVo;
import de.galveno.egmmobil.lib.vo.MatchVo;
import de.galveno.egmmobil.lib.vo.TeamVo;

public interface MatchListItemInterface {

    String getDate();

    String getWeekday();

    TeamVo getAwayTeam();

    TeamVo getHomeTeam();

    DivisionVo getDivision();

    MatchVo getMatch();
}
