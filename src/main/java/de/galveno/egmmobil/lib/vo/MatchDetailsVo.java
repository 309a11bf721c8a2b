/*
 * Mutable bean carrying the detail record of one match: identifier and version number, kickoff
 * date and time as strings, division, both teams, per-team results, cancellation data, permission
 * flags, duration, venue and referees, plus a referee comment. It can be filled through setters
 * after the no-argument constructor or all at once through the full constructor. toString renders
 * every field except the referee comment and leaves nested objects to their own toString.
 */
package de.galveno.egmmobil.lib.vo;

import java.util.List;

public class MatchDetailsVo {
    /**
     * refereeComment is not a constructor parameter, so it stays null until setRefereeComment is
     * called, and toString never includes it.
     */
    private String refereeComment;
    private String id;
    /**
     * version is a primitive long and is 0 after the no-argument constructor; this class only
     * stores it and neither compares nor increments it.
     */
    private long version;
    private String matchIdentifier;
    /**
     * Kickoff date, kickoff time and spectators are plain strings; nothing here parses or checks
     * their format, so any text, including null, is accepted.
     */
    private String kickoffDate;
    private String kickoffTime;
    private String spectators;
    private DivisionVo division;
    private TeamVo homeTeam;
    private TeamVo awayTeam;
    /**
     * Home and away results are separate MatchResultVo objects, one per team, each holding that
     * team's goals, cards and special rating values.
     */
    private MatchResultVo resultHome;
    private MatchResultVo resultAway;
    private String specialRatingTypeName;
    /**
     * Cancellation is kept both as text and as an int id, and the two are set independently;
     * cancellationReasonId is 0 when it has not been set.
     */
    private String cancellationReason;
    private int cancellationReasonId;
    private boolean cancelledByManager;
    /**
     * Both permission flags are false after the no-argument constructor and remain false until a
     * setter or the full constructor changes them.
     */
    private boolean reportingResultAllowed;
    private boolean livetickerAllowed;
    private int duration;
    private VenueVo venue;
    /**
     * The list is stored by reference from the constructor or setter and returned as that same
     * reference by getReferees, so changes made through either side are shared.
     */
    private List<RefereeVo> referees;

    public MatchDetailsVo() {
    }

    /**
     * In this signature version follows id, spectators is a String, and the cancellation text
     * comes before its id; refereeComment has no parameter.
     */
    public MatchDetailsVo(String id, long version, String matchIdentifier, String kickoffDate, String kickoffTime,
                          String spectators, DivisionVo division, TeamVo homeTeam, TeamVo awayTeam, MatchResultVo resultHome,
                          MatchResultVo resultAway, String specialRatingTypeName, String cancellationReason, int cancellationReasonId,
                          boolean cancelledByManager, boolean reportingResultAllowed, boolean livetickerAllowed, int duration,
                          VenueVo venue, List<RefereeVo> referees) {
        this.id = id;
        this.version = version;
        this.matchIdentifier = matchIdentifier;
        this.kickoffDate = kickoffDate;
        this.kickoffTime = kickoffTime;
        this.spectators = spectators;
        this.division = division;
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        this.resultHome = resultHome;
        this.resultAway = resultAway;
        this.specialRatingTypeName = specialRatingTypeName;
        this.cancellationReason = cancellationReason;
        this.cancellationReasonId = cancellationReasonId;
        this.cancelledByManager = cancelledByManager;
        this.reportingResultAllowed = reportingResultAllowed;
        this.livetickerAllowed = livetickerAllowed;
        this.duration = duration;
        this.venue = venue;
        this.referees = referees;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getMatchIdentifier() {
        return matchIdentifier;
    }

    public void setMatchIdentifier(String matchIdentifier) {
        this.matchIdentifier = matchIdentifier;
    }

    public String getKickoffDate() {
        return kickoffDate;
    }

    public void setKickoffDate(String kickoffDate) {
        this.kickoffDate = kickoffDate;
    }

    public String getKickoffTime() {
        return kickoffTime;
    }

    public void setKickoffTime(String kickoffTime) {
        this.kickoffTime = kickoffTime;
    }

    public String getSpectators() {
        return spectators;
    }

    public void setSpectators(String spectators) {
        this.spectators = spectators;
    }

    public DivisionVo getDivision() {
        return division;
    }

    public void setDivision(DivisionVo division) {
        this.division = division;
    }

    public TeamVo getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(TeamVo homeTeam) {
        this.homeTeam = homeTeam;
    }

    public TeamVo getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(TeamVo awayTeam) {
        this.awayTeam = awayTeam;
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

    public boolean isReportingResultAllowed() {
        return reportingResultAllowed;
    }

    public void setReportingResultAllowed(boolean reportingResultAllowed) {
        this.reportingResultAllowed = reportingResultAllowed;
    }

    public boolean isLivetickerAllowed() {
        return livetickerAllowed;
    }

    public void setLivetickerAllowed(boolean livetickerAllowed) {
        this.livetickerAllowed = livetickerAllowed;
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

    public VenueVo getVenue() {
        return venue;
    }

    public void setVenue(VenueVo venue) {
        this.venue = venue;
    }

    public List<RefereeVo> getReferees() {
        return referees;
    }

    public void setReferees(List<RefereeVo> referees) {
        this.referees = referees;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getRefereeComment() {
        return refereeComment;
    }

    public void setRefereeComment(String refereeComment) {
        this.refereeComment = refereeComment;
    }

    @Override
    public String toString() {
        // Output starts with "MatchDetailsVo{" and wraps string fields in single quotes, e.g.
        // id='x', while numbers, flags and nested objects appear unquoted; null strings appear as
        // 'null'. resultHome and resultAway are printed after duration rather than in field order.
        return "MatchDetailsVo{" +
                "id='" + id + '\'' +
                ", version=" + version +
                ", matchIdentifier='" + matchIdentifier + '\'' +
                ", kickoffDate='" + kickoffDate + '\'' +
                ", kickoffTime='" + kickoffTime + '\'' +
                ", spectators='" + spectators + '\'' +
                ", division=" + division +
                ", homeTeam=" + homeTeam +
                ", awayTeam=" + awayTeam +
                ", specialRatingTypeName='" + specialRatingTypeName + '\'' +
                ", cancellationReasonId=" + cancellationReasonId +
                ", cancellationReason='" + cancellationReason + '\'' +
                ", cancelledByManager=" + cancelledByManager +
                ", reportingResultAllowed=" + reportingResultAllowed +
                ", livetickerAllowed=" + livetickerAllowed +
                ", duration=" + duration +
                ", resultHome=" + resultHome +
                ", resultAway=" + resultAway +
                ", venue=" + venue +
                ", referees=" + referees +
                '}';
    }
}
