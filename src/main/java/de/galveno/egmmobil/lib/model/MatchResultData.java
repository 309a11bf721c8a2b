/*
 * Pairs a match id with the home and away MatchResultVo of that match. The id is fixed at
 * construction, while both results can be set later. The one-argument constructor leaves them null
 * until the setters run.
 */
package de.galveno.egmmobil.lib.model;

import de.galveno.egmmobil.lib.vo.MatchResultVo;

public class MatchResultData {

    private String matchId;
    private MatchResultVo resultHome;
    private MatchResultVo resultAway;

    public MatchResultData(String matchId) {
        this.matchId = matchId;
    }

    public MatchResultData(String matchId, MatchResultVo resultHome, MatchResultVo resultAway) {
        this.matchId = matchId;
        this.resultHome = resultHome;
        this.resultAway = resultAway;
    }

    public String getMatchId() {
        return matchId;
    }

    public MatchResultVo getResultHome() {
        return resultHome;
    }

    public void setResultHome(MatchResultVo resultHome) {
        this.resultHome = resultHome;
    }

    public MatchResultVo getResultAway() {
        return resultAway;
    }

    public void setResultAway(MatchResultVo resultAway) {
        this.resultAway = resultAway;
    }
}
