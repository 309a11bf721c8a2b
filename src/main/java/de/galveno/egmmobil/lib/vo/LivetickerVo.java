/*
 * Mutable bean holding the settings and state of one match's liveticker: teams, spectators,
 * referees, venue, durations for regular time, extra time and penalty shootout, flags for which
 * phases apply and whether kickoff is allowed, and a kickoff value for each phase. The full
 * constructor also bundles the five kickoff values into a LivetickerKickoffVo, while the
 * no-argument constructor leaves that bundle null. The individual kickoff setters change only the
 * separate fields, so the bundle keeps the values it had at construction.
 */
package de.galveno.egmmobil.lib.vo;

import java.util.List;

public class LivetickerVo {
    private String matchreportUrl;
    private String id;
    private String matchId;
    private LivetickerTeamVo home;
    private LivetickerTeamVo away;
    private Integer spectators;
    private List<LivetickerRefereeVo> referees;
    private String venue;
    /**
     * The duration fields are primitive ints and default to 0 after the no-argument constructor,
     * so a stored 0 cannot be told apart from a value that was never set.
     */
    private int matchDuration;
    private int extraTimeDuration;
    private boolean extraTime;
    private int penaltyShootoutDuration;
    private boolean penaltyShootout;
    private int numberOfRegularHalftimes;
    private boolean kickoffAllowed;
    /**
     * The kickoff values are boxed Longs and stay null until they are set, so callers must check
     * for null before unboxing.
     */
    private Long kickoffFirstHalf;
    private Long kickoffSecondHalf;
    private Long kickoffFirstExtra;
    private Long kickoffSecondExtra;
    private Long kickoffPenaltyShootout;
    /**
     * Derived copy of the five kickoff fields, built only in the full constructor and reachable
     * through no getter or setter here. Example: construct with a first-half value of 1000L, then
     * call setKickoffFirstHalf(2000L); getKickoffFirstHalf returns 2000, but kickoffTimes still
     * holds 1000.
     */
    private LivetickerKickoffVo kickoffTimes;

    public LivetickerVo() {
    }

    /**
     * The parameter order differs from the field order: penaltyShootoutDuration comes before the
     * extraTime and penaltyShootout flags, so positional callers must follow this signature.
     * matchreportUrl is not a parameter and stays null until setMatchreportUrl is called.
     */
    public LivetickerVo(String id, String matchId, LivetickerTeamVo home, LivetickerTeamVo away,
                        Integer spectators, List<LivetickerRefereeVo> referees, String venue,
                        int matchDuration, int extraTimeDuration, int penaltyShootoutDuration,
                        boolean extraTime, boolean penaltyShootout, int numberOfRegularHalftimes,
                        boolean kickoffAllowed, Long kickoffFirstHalf, Long kickoffSecondHalf,
                        Long kickoffFirstExtra, Long kickoffSecondExtra, Long kickoffPenaltyShootout) {
        this.id = id;
        this.matchId = matchId;
        this.home = home;
        this.away = away;
        this.spectators = spectators;
        this.referees = referees;
        this.venue = venue;
        this.matchDuration = matchDuration;
        this.extraTimeDuration = extraTimeDuration;
        this.extraTime = extraTime;
        this.penaltyShootoutDuration = penaltyShootoutDuration;
        this.penaltyShootout = penaltyShootout;
        this.numberOfRegularHalftimes = numberOfRegularHalftimes;
        this.kickoffAllowed = kickoffAllowed;
        this.kickoffFirstHalf = kickoffFirstHalf;
        this.kickoffSecondHalf = kickoffSecondHalf;
        this.kickoffFirstExtra = kickoffFirstExtra;
        this.kickoffSecondExtra = kickoffSecondExtra;
        this.kickoffPenaltyShootout = kickoffPenaltyShootout;
        // Built from the constructor parameters, so the bundle and the separate kickoff fields
        // start out equal.
        this.kickoffTimes = new LivetickerKickoffVo(kickoffFirstHalf, kickoffSecondHalf, kickoffFirstExtra, kickoffSecondExtra, kickoffPenaltyShootout);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public LivetickerTeamVo getHome() {
        return home;
    }

    public void setHome(LivetickerTeamVo home) {
        this.home = home;
    }

    public LivetickerTeamVo getAway() {
        return away;
    }

    public void setAway(LivetickerTeamVo away) {
        this.away = away;
    }

    public Integer getSpectators() {
        return spectators;
    }

    public void setSpectators(Integer spectators) {
        this.spectators = spectators;
    }

    public List<LivetickerRefereeVo> getReferees() {
        return referees;
    }

    public void setReferees(List<LivetickerRefereeVo> referees) {
        this.referees = referees;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public int getMatchDuration() {
        return matchDuration;
    }

    public void setMatchDuration(int matchDuration) {
        this.matchDuration = matchDuration;
    }

    public int getExtraTimeDuration() {
        return extraTimeDuration;
    }

    public void setExtraTimeDuration(int extraTimeDuration) {
        this.extraTimeDuration = extraTimeDuration;
    }

    public int getPenaltyShootoutDuration() {
        return penaltyShootoutDuration;
    }

    public void setPenaltyShootoutDuration(int penaltyShootoutDuration) {
        this.penaltyShootoutDuration = penaltyShootoutDuration;
    }

    public int getNumberOfRegularHalftimes() {
        return numberOfRegularHalftimes;
    }

    public void setNumberOfRegularHalftimes(int numberOfRegularHalftimes) {
        this.numberOfRegularHalftimes = numberOfRegularHalftimes;
    }

    /**
     * The extraTime and penaltyShootout flags are stored independently of their durations, and
     * nothing here ties them together; for example, extraTime false with an extraTimeDuration of
     * 15 is accepted as it is.
     */
    public boolean isExtraTime() {
        return extraTime;
    }

    public void setExtraTime(boolean extraTime) {
        this.extraTime = extraTime;
    }

    public boolean isPenaltyShootout() {
        return penaltyShootout;
    }

    public void setPenaltyShootout(boolean penaltyShootout) {
        this.penaltyShootout = penaltyShootout;
    }

    public boolean isKickoffAllowed() {
        return kickoffAllowed;
    }

    public void setKickoffAllowed(boolean kickoffAllowed) {
        this.kickoffAllowed = kickoffAllowed;
    }

    public Long getKickoffFirstHalf() {
        return kickoffFirstHalf;
    }

    public void setKickoffFirstHalf(Long kickoffFirstHalf) {
        this.kickoffFirstHalf = kickoffFirstHalf;
    }

    public Long getKickoffSecondHalf() {
        return kickoffSecondHalf;
    }

    public void setKickoffSecondHalf(Long kickoffSecondHalf) {
        this.kickoffSecondHalf = kickoffSecondHalf;
    }

    public Long getKickoffFirstExtra() {
        return kickoffFirstExtra;
    }

    public void setKickoffFirstExtra(Long kickoffFirstExtra) {
        this.kickoffFirstExtra = kickoffFirstExtra;
    }

    public Long getKickoffSecondExtra() {
        return kickoffSecondExtra;
    }

    public void setKickoffSecondExtra(Long kickoffSecondExtra) {
        this.kickoffSecondExtra = kickoffSecondExtra;
    }

    public Long getKickoffPenaltyShootout() {
        return kickoffPenaltyShootout;
    }

    public void setKickoffPenaltyShootout(Long kickoffPenaltyShootout) {
        this.kickoffPenaltyShootout = kickoffPenaltyShootout;
    }

    /**
     * Neither constructor sets this URL, so the setter below is the only way to fill it.
     */
    public String getMatchreportUrl() {
        return matchreportUrl;
    }

    public void setMatchreportUrl(String matchreportUrl) {
        this.matchreportUrl = matchreportUrl;
    }
}
