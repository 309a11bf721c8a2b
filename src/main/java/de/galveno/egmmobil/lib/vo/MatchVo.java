/*
 * Carries one match as plain data: identifiers, a version number, kickoff date and time as text,
 * the division and the two team ids, a MatchResultVo per side, cancellation details, three flags,
 * a duration, a VenueVo and the current official as a RefereeVo. Values arrive through the full
 * constructor or the setters and leave through matching getters. No method checks, derives or
 * converts anything, so any agreement between fields, such as a cancellation reason and its id, is
 * up to whoever fills the object.
 */
package de.galveno.egmmobil.lib.vo;

public class MatchVo {

    private String id;
    /**
     * The version is stored and returned as given; nothing in this class increments or compares
     * it.
     */
    private long version;
    private String matchIdentifier;
    /**
     * Kickoff date and time are kept as two separate strings with no format check, so a caller
     * that needs a single moment has to parse and join them itself.
     */
    private String kickoffDate;
    private String kickoffTime;
    private String divisionId;
    private String homeTeamId;
    private String awayTeamId;
    /**
     * Home and away results are held in separate MatchResultVo references that stay null until
     * set.
     */
    private MatchResultVo resultHome;
    private MatchResultVo resultAway;
    private String specialRatingTypeName;
    /**
     * The reason text and its numeric id are independent fields: setting one does not touch the
     * other, and the id is 0 after the no-argument constructor.
     */
    private String cancellationReason;
    private int cancellationReasonId;
    private boolean cancelledByManager;
    private boolean reportingResultAllowed;
    private boolean livetickerAllowed;
    /**
     * The duration is a bare int that this class neither checks nor interprets.
     */
    private int duration;
    private VenueVo venue;
    /**
     * The official is held as currentMatchOfficial here but is passed to the full constructor as
     * refereeVo.
     */
    private RefereeVo currentMatchOfficial;

    /**
     * The no-argument constructor leaves every reference null, the ints and version at 0 and all
     * three flags false, so callers must fill the object through setters.
     */
    public MatchVo(){}

    /**
     * Arguments are positional and many share a type, for example homeTeamId and awayTeamId as
     * Strings, and cancelledByManager, reportingResultAllowed and livetickerAllowed as booleans,
     * so swapping two of them compiles and stores the values in the wrong fields.
     */
    public MatchVo(String id, long version, String matchIdentifier,
            String kickoffDate, String kickoffTime, String divisionId,
            String homeTeamId, String awayTeamId, MatchResultVo resultHome,
            MatchResultVo resultAway, String specialRatingTypeName, String cancellationReason, int cancellationReasonId, boolean cancelledByManager,
            boolean reportingResultAllowed, boolean livetickerAllowed, int duration, VenueVo venue, RefereeVo refereeVo) {
        super();
        this.id = id;
        this.version = version;
        this.matchIdentifier = matchIdentifier;
        this.kickoffDate = kickoffDate;
        this.kickoffTime = kickoffTime;
        this.divisionId = divisionId;
        this.homeTeamId = homeTeamId;
        this.awayTeamId = awayTeamId;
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
        this.currentMatchOfficial = refereeVo;
		
	}

	/**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the version
     */
    public long getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(long version) {
        this.version = version;
    }

	public String getMatchIdentifier() {
		return matchIdentifier;
	}

	public void setMatchIdentifier(String matchIdentifier) {
		this.matchIdentifier = matchIdentifier;
	}

    /**
     * @return the kickoffDate
     */
    public String getKickoffDate() {
        return kickoffDate;
    }

    /**
     * @param kickoffDate the kickoffDate to set
     */
    public void setKickoffDate(String kickoffDate) {
        this.kickoffDate = kickoffDate;
    }

    /**
     * @return the kickoffTime
     */
    public String getKickoffTime() {
        return kickoffTime;
    }

    /**
     * @param kickoffTime the kickoffTime to set
     */
    public void setKickoffTime(String kickoffTime) {
        this.kickoffTime = kickoffTime;
    }

    public String getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(String divisionId) {
		this.divisionId = divisionId;
	}

	/**
     * @return the homeTeamId
     */
    public String getHomeTeamId() {
        return homeTeamId;
    }

    /**
     * @param homeTeamId the homeTeamId to set
     */
    public void setHomeTeamId(String homeTeamId) {
        this.homeTeamId = homeTeamId;
    }

    /**
     * @return the awayTeamId
     */
    public String getAwayTeamId() {
        return awayTeamId;
    }

    /**
     * @param awayTeamId the awayTeamId to set
     */
    public void setAwayTeamId(String awayTeamId) {
        this.awayTeamId = awayTeamId;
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

    /**
     * @return the cancelledByManager
     */
    public boolean isCancelledByManager() {
        return cancelledByManager;
    }

    /**
     * @param cancelledByManager the cancelledByManager to set
     */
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

    /**
     * Setters store the passed reference directly, so a later change the caller makes to that
     * MatchResultVo object is visible through this match.
     */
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
	
	public RefereeVo getCurrentMatchOfficial() {
		return currentMatchOfficial;
	}

	public void setCurrentMatchOfficial(RefereeVo currentMatchOfficial) {
		this.currentMatchOfficial = currentMatchOfficial;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
}
