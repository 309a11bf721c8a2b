/*
 * Holds the score and status data shown for a match's stage: both teams, full-time and half-time
 * goals per side, a special rating type name and cancellation details. Instances come only from
 * the two static factories. Both read the same fields from either a MatchDetailsVo or a MatchVo
 * with separately supplied teams, and the private constructor just stores its arguments. The teams
 * are final, while every other value can be overwritten through its setter after creation.
 */
package de.galveno.egmmobil.lib.model;

import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.MatchVo;
import de.galveno.egmmobil.lib.vo.TeamVo;

public class MatchStageInfo {

    /**
     * Fixed after creation, since no setters exist for the teams.
     */
    private final TeamVo teamHome;
    private final TeamVo teamAway;

    /**
     * The goal fields are boxed so that null can stand for a side that has no result object.
     */
    private Integer goalsHome;
    private Integer goalsAway;
    private Integer goalsAtHalfTimeHome;
    private Integer goalsAtHalfTimeAway;
    private String specialRatingTypeName;
    /**
     * A primitive int, so unlike the goal values it cannot be null.
     */
    private int cancellationReasonId;
    private String cancellationReason;
    private boolean cancelledByManager;

    /**
     * Argument order matters: home comes before away in each pair of goal values, and both
     * factories pass the same positional order.
     */
    private MatchStageInfo(TeamVo teamHome, TeamVo teamAway, Integer goalsHome, Integer goalsAway, Integer goalsAtHalfTimeHome, Integer goalsAtHalfTimeAway, String specialRatingTypeName, int cancellationReasonId, String cancellationReason, boolean cancelledByManager) {
        this.teamHome = teamHome;
        this.teamAway = teamAway;
        this.goalsHome = goalsHome;
        this.goalsAway = goalsAway;
        this.goalsAtHalfTimeHome = goalsAtHalfTimeHome;
        this.goalsAtHalfTimeAway = goalsAtHalfTimeAway;
        this.specialRatingTypeName = specialRatingTypeName;
        this.cancellationReasonId = cancellationReasonId;
        this.cancellationReason = cancellationReason;
        this.cancelledByManager = cancelledByManager;
    }

    /**
     * Takes the teams from the MatchDetailsVo itself. Each goal value is null when that side's
     * result is null. For example, a null home result and an away result with 2 goals give
     * goalsHome null and goalsAway 2. The match argument must not be null.
     */
    public static MatchStageInfo createMatchDetails(MatchDetailsVo match) {
        return new MatchStageInfo(
                match.getHomeTeam(),
                match.getAwayTeam(),
                match.getResultHome() != null ? match.getResultHome().getGoals() : null,
                match.getResultAway() != null ? match.getResultAway().getGoals() : null,
                match.getResultHome() != null ? match.getResultHome().getGoalsAtHalfTime() : null,
                match.getResultAway() != null ? match.getResultAway().getGoalsAtHalfTime() : null,
                match.getSpecialRatingTypeName(),
                match.getCancellationReasonId(),
                match.getCancellationReason(),
                match.isCancelledByManager());
    }

    /**
     * Same mapping as createMatchDetails, except the teams are taken from the arguments; only
     * results, rating and cancellation data are read from the MatchVo.
     */
    public static MatchStageInfo createMatch(MatchVo match, TeamVo teamHome, TeamVo teamAway) {
        return new MatchStageInfo(
                teamHome,
                teamAway,
                match.getResultHome() != null ? match.getResultHome().getGoals() : null,
                match.getResultAway() != null ? match.getResultAway().getGoals() : null,
                match.getResultHome() != null ? match.getResultHome().getGoalsAtHalfTime() : null,
                match.getResultAway() != null ? match.getResultAway().getGoalsAtHalfTime() : null,
                match.getSpecialRatingTypeName(),
                match.getCancellationReasonId(),
                match.getCancellationReason(),
                match.isCancelledByManager());
    }

    public TeamVo getTeamAway() {
        return teamAway;
    }

    public TeamVo getTeamHome() {
        return teamHome;
    }

    public Integer getGoalsHome() {
        return goalsHome;
    }

    public void setGoalsHome(Integer goalsHome) {
        this.goalsHome = goalsHome;
    }

    public Integer getGoalsAway() {
        return goalsAway;
    }

    public void setGoalsAway(Integer goalsAway) {
        this.goalsAway = goalsAway;
    }

    public Integer getGoalsAtHalfTimeHome() {
        return goalsAtHalfTimeHome;
    }

    public void setGoalsAtHalfTimeHome(Integer goalsAtHalfTimeHome) {
        this.goalsAtHalfTimeHome = goalsAtHalfTimeHome;
    }

    public Integer getGoalsAtHalfTimeAway() {
        return goalsAtHalfTimeAway;
    }

    public void setGoalsAtHalfTimeAway(Integer goalsAtHalfTimeAway) {
        this.goalsAtHalfTimeAway = goalsAtHalfTimeAway;
    }

    public String getSpecialRatingTypeName() {
        return specialRatingTypeName;
    }

    public void setSpecialRatingTypeName(String specialRatingTypeName) {
        this.specialRatingTypeName = specialRatingTypeName;
    }

    public int getCancellationReasonId() {
        return cancellationReasonId;
    }

    public void setCancellationReasonId(int cancellationReasonId) {
        this.cancellationReasonId = cancellationReasonId;
    }

    public String getCancellationReason() {
        return cancellationReason;
    }

    public void setCancellationReason(String cancellationReason) {
        this.cancellationReason = cancellationReason;
    }

    public boolean isCancelledByManager() {
        return cancelledByManager;
    }

    public void setCancelledByManager(boolean cancelledByManager) {
        this.cancelledByManager = cancelledByManager;
    }
}
