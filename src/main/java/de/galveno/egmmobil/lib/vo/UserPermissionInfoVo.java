/*
 * Holds one user's permission flags, filled through setters after the default constructor and read
 * through getters. Only isLivetickerEditAllowed derives a value, by combining three of the flags.
 * All flags start false except refereeAppointmentAllowed, which starts true.
 */
package de.galveno.egmmobil.lib.vo;

public class UserPermissionInfoVo {

	private boolean resultReportAllowed;
	private boolean livetickerAllowed;
	private boolean livetickerDivisionManagerAllowed;
	private boolean livetickerRefereeAllowed;
	private boolean matchReportRefereeAllowed;
	private boolean matchReportDivisionManagerAllowed;
	private boolean matchReportTeamOfficialAllowed;
	private boolean spectatorsRegistrationManageAllowed;
    private boolean spectatorsRegistrationEvaluateAllowed;
    private boolean spectatorsRegistrationAdministrateAllowed;
    /**
     * valid is stored and returned on its own; no other method here reads it.
     */
    private boolean valid;
	/**
	 * Unlike the other flags, this one starts true, so it stays granted unless
	 * setRefereeAppointmentAllowed(false) is called.
	 */
	private boolean refereeAppointmentAllowed =true;

	public boolean isResultReportAllowed() {
		return resultReportAllowed;
	}

	public void setResultReportAllowed(boolean resultReportAllowed) {
		this.resultReportAllowed = resultReportAllowed;
	}

	/**
	 * True when at least one of the general, division manager or referee liveticker flags is set.
	 * For example, livetickerAllowed false, livetickerDivisionManagerAllowed false and
	 * livetickerRefereeAllowed true gives true; only all three false gives false.
	 */
	public boolean isLivetickerEditAllowed() {
		return livetickerAllowed || livetickerDivisionManagerAllowed || livetickerRefereeAllowed;
	}

	/**
	 * This getter returns the general flag alone, so it can be false while isLivetickerEditAllowed
	 * is true.
	 */
	public boolean isLivetickerAllowed() {
		return livetickerAllowed;
	}

	public void setLivetickerAllowed(boolean livetickerAllowed) {
		this.livetickerAllowed = livetickerAllowed;
	}

	public boolean isLivetickerDivisionManagerAllowed() {
		return livetickerDivisionManagerAllowed;
	}

	public void setLivetickerDivisionManagerAllowed(
			boolean livetickerDivisionManagerAllowed) {
		this.livetickerDivisionManagerAllowed = livetickerDivisionManagerAllowed;
	}

	public boolean isLivetickerRefereeAllowed() {
		return livetickerRefereeAllowed;
	}

	public void setLivetickerRefereeAllowed(boolean livetickerRefereeAllowed) {
		this.livetickerRefereeAllowed = livetickerRefereeAllowed;
	}

	/**
	 * The three match report flags are kept separately, and no method here combines them as is
	 * done for the liveticker flags.
	 */
	public boolean isMatchReportRefereeAllowed() {
		return matchReportRefereeAllowed;
	}

	public void setMatchReportRefereeAllowed(boolean matchReportRefereeAllowed) {
		this.matchReportRefereeAllowed = matchReportRefereeAllowed;
	}

	public boolean isMatchReportDivisionManagerAllowed() {
		return matchReportDivisionManagerAllowed;
	}

	public void setMatchReportDivisionManagerAllowed(
			boolean matchReportDivisionManagerAllowed) {
		this.matchReportDivisionManagerAllowed = matchReportDivisionManagerAllowed;
	}

	public boolean isMatchReportTeamOfficialAllowed() {
		return matchReportTeamOfficialAllowed;
	}

	public void setMatchReportTeamOfficialAllowed(
			boolean matchReportTeamOfficialAllowed) {
		this.matchReportTeamOfficialAllowed = matchReportTeamOfficialAllowed;
	}

	/**
	 * The three spectator registration flags are likewise independent: granting administrate does
	 * not set manage or evaluate.
	 */
	public boolean isSpectatorsRegistrationManageAllowed() {
		return spectatorsRegistrationManageAllowed;
	}

	public void setSpectatorsRegistrationManageAllowed(
			boolean spectatorsRegistrationManageAllowed) {
		this.spectatorsRegistrationManageAllowed = spectatorsRegistrationManageAllowed;
	}

    public boolean isSpectatorsRegistrationEvaluateAllowed() {
        return spectatorsRegistrationEvaluateAllowed;
    }

    public void setSpectatorsRegistrationEvaluateAllowed(
            boolean spectatorsRegistrationEvaluateAllowed) {
        this.spectatorsRegistrationEvaluateAllowed = spectatorsRegistrationEvaluateAllowed;
    }

    public boolean isSpectatorsRegistrationAdministrateAllowed() {
    	return spectatorsRegistrationAdministrateAllowed;
    }

    public void setSpectatorsRegistrationAdministrateAllowed(
            boolean spectatorsRegistrationAdministrateAllowed) {
        this.spectatorsRegistrationAdministrateAllowed = spectatorsRegistrationAdministrateAllowed;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

	public boolean isRefereeAppointmentAllowed() {
		return refereeAppointmentAllowed;
	}

	public void setRefereeAppointmentAllowed(boolean refereeAppointmentAllowed) {
		this.refereeAppointmentAllowed = refereeAppointmentAllowed;
	}
}
