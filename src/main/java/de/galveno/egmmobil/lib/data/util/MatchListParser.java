package de.galveno.egmmobil.lib.data.util;

import de.galveno.egmmobil.lib.vo.DivisionVo;
import de.galveno.egmmobil.lib.vo.MatchVo;
import de.galveno.egmmobil.lib.vo.TeamVo;
import de.galveno.egmmobil.lib.vo.VenueVo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Indexes a match list answer by id: matches, teams and divisions, plus the distinct venues of the
 * matches. Matches keep the server order. Not changed after it is built.
 */
public class MatchListParser {

    private final Map<String, MatchVo> mMatches = new LinkedHashMap<>();
    private final Map<String, TeamVo> mTeams = new LinkedHashMap<>();
    private final Map<String, DivisionVo> mDivisions = new LinkedHashMap<>();
    private final Map<String, VenueVo> mVenues = new LinkedHashMap<>();

    private MatchListParser() {
    }

    /**
     * Null lists and null entries are skipped.
     */
    public static MatchListParser create(List<MatchVo> matches, List<TeamVo> teams, List<DivisionVo> divisions) {
        MatchListParser parser = new MatchListParser();
        if (teams != null) {
            for (TeamVo team : teams) {
                if (team != null) {
                    parser.mTeams.put(team.getId(), team);
                }
            }
        }
        if (divisions != null) {
            for (DivisionVo division : divisions) {
                if (division != null) {
                    parser.mDivisions.put(division.getId(), division);
                }
            }
        }
        if (matches != null) {
            for (MatchVo match : matches) {
                if (match != null) {
                    parser.addMatch(match);
                }
            }
        }
        return parser;
    }

    /**
     * Builds a new parser with the matches whose division has the given competition type (all for
     * ALL) and, with unconfirmedOnly, whose current official has not confirmed yet. It holds only
     * the teams, divisions and venues of those matches. Returns null for a null parser.
     */
    public static MatchListParser filter(MatchListParser parser, CompetitionBasicType.Type type, boolean unconfirmedOnly) {
        if (parser == null) {
            return null;
        }
        MatchListParser result = new MatchListParser();
        for (MatchVo match : parser.mMatches.values()) {
            DivisionVo division = parser.getDivision(match.getDivisionId());
            if (type != CompetitionBasicType.Type.ALL
                    && (division == null || CompetitionBasicType.getType(division.getCompetitionBasicTypeId()) != type)) {
                continue;
            }
            if (unconfirmedOnly && (match.getCurrentMatchOfficial() == null || match.getCurrentMatchOfficial().isConfirmed())) {
                continue;
            }
            result.addMatch(match);
            result.putTeam(parser.getTeam(match.getHomeTeamId()));
            result.putTeam(parser.getTeam(match.getAwayTeamId()));
            if (division != null) {
                result.mDivisions.put(division.getId(), division);
            }
        }
        return result;
    }

    private void addMatch(MatchVo match) {
        mMatches.put(match.getId(), match);
        VenueVo venue = match.getVenue();
        if (venue != null) {
            mVenues.put(venue.getName() + "|" + venue.getStreet() + "|" + venue.getPostcode() + "|" + venue.getCity(), venue);
        }
    }

    private void putTeam(TeamVo team) {
        if (team != null) {
            mTeams.put(team.getId(), team);
        }
    }

    public MatchVo getMatch(String matchId) {
        return mMatches.get(matchId);
    }

    public TeamVo getTeam(String teamId) {
        return mTeams.get(teamId);
    }

    public DivisionVo getDivision(String divisionId) {
        return mDivisions.get(divisionId);
    }

    public Map<String, MatchVo> getMatches() {
        return mMatches;
    }

    public Map<String, TeamVo> getTeams() {
        return mTeams;
    }

    /**
     * Venues count as one when name, street, postcode and city are equal.
     */
    public Map<String, VenueVo> getVenues() {
        return mVenues;
    }
}
