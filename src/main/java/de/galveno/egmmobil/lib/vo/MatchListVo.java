/*
 * Bundles a list of matches with lists of teams and divisions. The final fields are set once in
 * the constructor, and the getters return those same list references, whose contents remain
 * changeable.
 */
package de.galveno.egmmobil.lib.vo;

import java.util.List;

public class MatchListVo {
    final private List<MatchVo> matches;
    final private List<TeamVo> teams;
    final private List<DivisionVo> divisions;

    public MatchListVo(List<MatchVo> matches, List<TeamVo> teams, List<DivisionVo> divisions) {
        this.matches = matches;
        this.teams = teams;
        this.divisions = divisions;
    }

    public List<MatchVo> getMatches() {
        return matches;
    }

    public List<TeamVo> getTeams() {
        return teams;
    }

    public List<DivisionVo> getDivisions() {
        return divisions;
    }
}
