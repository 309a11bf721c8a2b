/*
 * Lists the phases of a match liveticker. Each phase has the event type that starts or ends it, a
 * match section number, and flags for the running timer and for how an event minute is set.
 * Sections are 1 for preview, 2 and 3 for the halves, 4 and 5 for extra time, 6 for penalties and
 * 7 for the end states. 0 marks states bound to no section.
 */
package de.galveno.egmmobil.lib.model;

@SuppressWarnings("ALL")
public enum LivetickerState {

    PREVIEW(0, 1, false, false, false),

    /**
     * The four STARTED states of the halves and of extra time are the only ones whose timer runs.
     */
    HALFTIME_1_STARTED(EventTypes.ID_KICK_OFF, 2, true),
    HALFTIME_1_ENDED(EventTypes.ID_FINAL_WHISTLE, 2, false, false, false),

    HALFTIME_2_STARTED(EventTypes.ID_KICK_OFF, 3, true),
    HALFTIME_2_ENDED(EventTypes.ID_FINAL_WHISTLE, 3, false, false, false),

    EXTRA_TIME_1_STARTED(EventTypes.ID_KICK_OFF, 4, true),
    EXTRA_TIME_1_ENDED(EventTypes.ID_FINAL_WHISTLE, 4, false, false, false),

    EXTRA_TIME_2_STARTED(EventTypes.ID_KICK_OFF, 5, true),
    EXTRA_TIME_2_ENDED(EventTypes.ID_FINAL_WHISTLE, 5, false, false, false),

    /**
     * The only state with a fixed event minute. PENALTY_ENDED uses the short constructor instead.
     */
    PENALTY_STARTED(EventTypes.ID_KICK_OFF, 6, false, true, true),
    PENALTY_ENDED(EventTypes.ID_FINAL_WHISTLE, 6, false),

    STOPPED(0, 7, false, false, false),
    ABORTED(0, 7, false),
    ENDED(0, 7, false),

    INTERRUPTED(0, 0, false),
    CONTINUED(0, 0, false),
    DELETED(0, 0, false),

    EXTRATIME(0, 0, false),
    PENALTY(0, 0, false);

    /**
     * The only mutable field. An enum constant exists once per process, so a value set here is
     * seen by every user of that constant until it is set again.
     */
    private int customKickoffMinute;

    private final int eventTypeId;

    private final int matchSectionId;

    private final boolean shouldTimerRun;

    private final boolean fixedEventMinute;

    private final boolean eventMinuteValid;

    /**
     * Used by PENALTY_STARTED and by the states whose event minute is not valid: PREVIEW, STOPPED
     * and the four ENDED states of halves and extra time.
     */
    LivetickerState(int eventTypeId, int matchSectionId, boolean shouldTimerRun, boolean fixedEventMinute, boolean eventMinuteValid) {
        this.customKickoffMinute = 0;
        this.eventTypeId = eventTypeId;
        this.matchSectionId = matchSectionId;
        this.shouldTimerRun = shouldTimerRun;
        this.fixedEventMinute = fixedEventMinute;
        this.eventMinuteValid = eventMinuteValid;
    }

    // No fixed event minute; the event minute counts as valid.
    LivetickerState(int aEventTypeId, int aMatchSectionId, boolean aShouldTimerUp) {
        this(aEventTypeId, aMatchSectionId, aShouldTimerUp, false, true);
    }

    public int getEventTypeId() {
        return eventTypeId;
    }

    public int getMatchSectionId() {
        return matchSectionId;
    }

    public boolean shouldTimerRun() {
        return shouldTimerRun;
    }

    /**
     * Counts as set only when positive, so 0 and negative values mean no custom kickoff minute.
     */
    public boolean isCustomKickoffMinute() {
        return (customKickoffMinute > 0);
    }

    public void setCustomKickoffMinute(int customKickoffMinute) {
        this.customKickoffMinute = customKickoffMinute;
    }

    public int getCustomKickoffMinute() {
        return customKickoffMinute;
    }

    public boolean isFixedEventMinute() {
        return fixedEventMinute;
    }

    /**
     * Reads the same stored value as getCustomKickoffMinute.
     */
    public int getFixedEventMinute() {
        return customKickoffMinute;
    }

    public boolean isEventMinuteValid() {return eventMinuteValid;}

}
