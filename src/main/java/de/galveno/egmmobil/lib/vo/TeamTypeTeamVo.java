package de.galveno.egmmobil.lib.vo;

import java.util.List;

/**
 * The user's teams of one team type (e.g. juniors).
 */
public class TeamTypeTeamVo {

    private String teamTypeName;
    private List<TeamVo> teams;

    public String getTeamTypeName() {
        return teamTypeName;
    }

    public List<TeamVo> getTeams() {
        return teams;
    }
}
