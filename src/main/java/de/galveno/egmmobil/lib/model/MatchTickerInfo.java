/*
 * Collects the data for a match's liveticker info view: kickoff, duration, spectators, venue,
 * referees and cancellation details. These are merged from a MatchVo or MatchDetailsVo and an
 * optional LivetickerVo. The constructors copy the plain fields, then route each referee through
 * setReferee and any VenueVo through setVenueData, so these private helpers fill the name and
 * venue fields. Liveticker data wins for spectators and referees, and the match's venue object
 * wins over the liveticker's venue name. The kickoff getters parse the stored strings on every
 * call.
 */
package de.galveno.egmmobil.lib.model;

import android.text.TextUtils;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DateHandler;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.DivisionVo;
import de.galveno.egmmobil.lib.vo.LivetickerRefereeVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.MatchVo;
import de.galveno.egmmobil.lib.vo.RefereeVo;
import de.galveno.egmmobil.lib.vo.VenueVo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MatchTickerInfo {

    private String matchIdentifier;
    private DivisionVo division;
    private String matchCancellationReason;
    private boolean matchCancelledByManager;
    private String kickoffDate;
    private String kickoffTime;
    /**
     * Minutes; a value of 0 or less makes getKickoffEndDateTime fall back to 120.
     */
    private int duration = 0;
    private String venue;
    private String spectators;
    private String venueStreet;
    private String venuePostcodeCity;
    private String venueTypeName;

    /**
     * Role label resources that stay fixed, as nothing changes them. The assessor has a label, but
     * setReferee never stores an assessor name.
     */
    private int refereeRoleRessource = R.string.livetickerReferee1;
    private int assistan1RoleRessource = R.string.livetickerReferee2;
    private int assistan2RoleRessource = R.string.livetickerReferee3;
    private int fourthOfficialRoleRessource = R.string.livetickerReferee4;
    private int assessorRoleRessource = R.string.livetickerReferee5;

    private String refereeName;
    private String refereePhoneNumber;
    private String assistan1Name;
    private String assistan2Name;
    private String fourthOfficialName;

    /**
     * livetickerVo is read without a null check, so it must be given. No cancellation data is read
     * from the MatchVo here, so the reason stays null and the flag stays false.
     */
    public MatchTickerInfo(MatchVo match, LivetickerVo livetickerVo, DivisionVo divisionVo) {
        this.matchCancellationReason = null;
        this.matchCancelledByManager = false;
        this.matchIdentifier = match.getMatchIdentifier();
        this.division = divisionVo;
        this.kickoffDate = match.getKickoffDate();
        this.kickoffTime = match.getKickoffTime();
        this.duration = match.getDuration();
        // Spectators come only from the liveticker, with the count turned into text; for example,
        // 350 becomes "350".
        if (livetickerVo.getSpectators() != null) {
            this.spectators = String.valueOf(livetickerVo.getSpectators());
        } else {
            this.spectators = null;
        }
        List<LivetickerRefereeVo> livetickerReferees = livetickerVo.getReferees();
        if (livetickerReferees != null) {
            for (LivetickerRefereeVo livetickerRefereeVo : livetickerReferees) {
                setReferee(livetickerRefereeVo.getRoleId(), livetickerRefereeVo.getFirstname(), livetickerRefereeVo.getLastname(), null);
            }
        }

        // A VenueVo fills name, street, postcode/city and type. Without one, only the liveticker's
        // venue name is used and the other venue fields stay null.
        if (match.getVenue() != null ) {
            setVenueData(match.getVenue());
        } else {
            this.venue = livetickerVo.getVenue();
        }
    }

    public MatchTickerInfo(MatchDetailsVo match) {
        this(match, null);
    }

    public MatchTickerInfo(MatchDetailsVo match, LivetickerVo livetickerVo) {
        // The reason text is copied only when the id is above 0. Otherwise it stays null, even if
        // the match carries text.
        if (match.getCancellationReasonId() > 0) {
            this.matchCancellationReason = match.getCancellationReason();
        }
        this.matchCancelledByManager = match.isCancelledByManager();
        this.matchIdentifier = match.getMatchIdentifier();
        this.division = match.getDivision();
        this.kickoffDate = match.getKickoffDate();
        this.kickoffTime = match.getKickoffTime();
        this.duration = match.getDuration();
        // Priority order: the liveticker count, then the match's non-empty spectators text, else
        // null. For example, no liveticker and match text "120" give "120", while match text ""
        // gives null.
        if (livetickerVo != null && livetickerVo.getSpectators() != null) {
            this.spectators = String.valueOf(livetickerVo.getSpectators());
        } else if (!TextUtils.isEmpty(match.getSpectators())) {
            this.spectators = match.getSpectators();
        } else {
            this.spectators = null;
        }
        // Referees come from one source only. When a liveticker is given its list is used, and a
        // null list there means no referees, with the match's list ignored. Only match referees
        // bring phone numbers.
        if (livetickerVo != null) {
            List<LivetickerRefereeVo> livetickerReferees = livetickerVo.getReferees();
            if (livetickerReferees != null) {
                for (LivetickerRefereeVo livetickerRefereeVo : livetickerReferees) {
                    setReferee(livetickerRefereeVo.getRoleId(), livetickerRefereeVo.getFirstname(), livetickerRefereeVo.getLastname(), null);
                }
            }
        } else {
            List<RefereeVo> referees = match.getReferees();
            if (referees != null) {
                for (RefereeVo refereeVo : referees) {
                    setReferee(refereeVo.getRoleId(), refereeVo.getFirstname(), refereeVo.getLastname(), refereeVo.getPhoneNumber());
                }
            }
        }

        // Without a match venue and without a liveticker, all venue fields stay null.
        if (match.getVenue() != null ) {
            setVenueData(match.getVenue());
        } else if (livetickerVo != null) {
            this.venue = livetickerVo.getVenue();
        }
    }

    /**
     * Joins first and last name with Util.concatStrings and stores the result in the slot for the
     * role id. Unknown role ids are dropped, and a later entry with the same role replaces an
     * earlier one. The phone number is kept only for the main referee.
     */
    private void setReferee(int refereeRole, String firstname, String lastname, String refereePhoneNumber) {
        String refereeName = Util.concatStrings(firstname, lastname);
        if (refereeRole == Constants.REFEREE_ROLE_REFEREE) {
            this.refereeName = refereeName;
            this.refereePhoneNumber = refereePhoneNumber;
        } else if (refereeRole == Constants.REFEREE_ROLE_1_ASSISTANT) {
            this.assistan1Name = refereeName;
        } else if (refereeRole == Constants.REFEREE_ROLE_2_ASSISTANT) {
            this.assistan2Name = refereeName;
        } else if (refereeRole == Constants.REFEREE_ROLE_4_OFFICIAL) {
            this.fourthOfficialName = refereeName;
        }
    }

    private void setVenueData(VenueVo venueVo) {
        if (venueVo != null) {
            this.venue = venueVo.getName();
            this.venueStreet = venueVo.getStreet();
            // Postcode and city are joined by one space; for example, 12345 and Town give "12345
            // Town".
            venuePostcodeCity = venueVo.getPostcode() + " " + venueVo.getCity();
            venueTypeName = venueVo.getTypeName();
        }
    }

    /**
     * Parses kickoffDate and kickoffTime, joined by a space, against dd.MM.yyyy HH:mm and returns
     * epoch milliseconds. Any exception yields 0, which callers treat as an unknown kickoff.
     */
    public long getKickoffDateTime() {
        try {
            Date kickoff = DateHandler.parseDate(kickoffDate + " " + kickoffTime, "dd.MM.yyyy HH:mm");
            return kickoff.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public long getKickoffEndDateTime() {
        try {
            Calendar kickoff = Calendar.getInstance();
            kickoff.setTime(DateHandler.parseDate(kickoffDate + " " + kickoffTime, "dd.MM.yyyy HH:mm"));
            // Example: a kickoff at 18:00 with duration 90 ends at 19:30, and with duration 0 it
            // ends at 20:00.
            int minutesToAdd = duration <= 0 ? 120 : duration;
            kickoff.add(Calendar.MINUTE, minutesToAdd);
            return kickoff.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * False when the kickoff could not be parsed, because getKickoffDateTime then returns 0.
     */
    public boolean isMatchStarted() {
        long startDate = getKickoffDateTime();
        return startDate > 0 && startDate < System.currentTimeMillis();
    }

    /**
     * Falls back to the raw kickoffDate string when the weekday cannot be rendered.
     */
    public String getKickoffWeekDay() {
        try {
            return DateHandler.renderWeekday(kickoffDate);
        } catch (Exception e) {
            return kickoffDate;
        }
    }

    public String getMatchIdentifier() {
        return matchIdentifier;
    }

    public DivisionVo getDivision() {
        return division;
    }

    public String getMatchCancellationReason() {
        return matchCancellationReason;
    }

    public boolean isMatchCancelledByManager() {
        return matchCancelledByManager;
    }

    public String getKickoffDate() {
        return kickoffDate;
    }

    public String getKickoffTime() {
        return kickoffTime;
    }

    public int getDuration() {
        return duration;
    }

    public String getSpectators() {
        return spectators;
    }

    public String getVenue() {
        return venue;
    }

    public String getVenueStreet() {
        return venueStreet;
    }

    public String getVenuePostcodeCity() {
        return venuePostcodeCity;
    }

    public String getVenueTypeName() {
        return venueTypeName;
    }

    public int getRefereeRoleRessource() {
        return refereeRoleRessource;
    }

    public int getAssistan1RoleRessource() {
        return assistan1RoleRessource;
    }

    public int getAssistan2RoleRessource() {
        return assistan2RoleRessource;
    }

    public int getFourthOfficialRoleRessource() {
        return fourthOfficialRoleRessource;
    }

    public int getAssessorRoleRessource() {
        return assessorRoleRessource;
    }

    public String getRefereeName() {
        return refereeName;
    }

    public String getRefereePhoneNumber() {
        return refereePhoneNumber;
    }

    public String getAssistan1Name() {
        return assistan1Name;
    }

    public String getAssistan2Name() {
        return assistan2Name;
    }

    public String getFourthOfficialName() {
        return fourthOfficialName;
    }

    /**
     * True when at least one of the four official names is set. A phone number alone does not
     * count, and the assessor is not checked.
     */
    public boolean isRefereeAvailable() {
        return refereeName != null || assistan1Name != null || assistan2Name != null || fourthOfficialName != null;
    }
}
