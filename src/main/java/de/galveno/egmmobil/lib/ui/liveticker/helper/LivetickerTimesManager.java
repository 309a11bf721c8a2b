/*
 * Holds one ticker's timing setup: section count, durations in minutes and kickoff values. init
 * copies these from a LivetickerVo and turns them into minute and millisecond boundaries for the
 * analyzer and the ticker UI. One lazily created instance is shared, and init calls reset first so
 * values from an earlier ticker do not leak. Durations are converted to millis on demand by
 * multiplying by 60 000. getStateMillis, getMinimumMinute and getMinuteAsText all derive their
 * results from the same section boundaries.
 */
package de.galveno.egmmobil.lib.ui.liveticker.helper;

import de.galveno.egmmobil.lib.model.LivetickerState;
import de.galveno.egmmobil.lib.model.MatchSections;
import de.galveno.egmmobil.lib.vo.LivetickerVo;

public class LivetickerTimesManager {

    /**
     * Allowance in minutes added to match and extra time when deciding whether editing has
     * expired.
     */
    private static final int MAX_DIFF_MINUTES = 180;

    private String mTickerId = null;
    private boolean mIsReady = false;

    /**
     * Two regular sections until init sets the real count.
     */
    private int mNumberMatchSections = 2;
    private int mMatchDuration = 0;
    private int mExtraTimeDuration = 0;
    private int mPenaltyDuration = 0;
    /**
     * Derived by init: the regular duration per section, and half of the extra time for each extra
     * period.
     */
    private int mSectionDuration = 0;
    private int mSectionDurationExtraTime = 0;
    private boolean mIsExtraTime = false;
    private boolean mIsPenaltyShootout = false;

    /**
     * Kickoff values from the ticker; 0 means none was supplied, because init copies only non-null
     * values.
     */
    private long mKickoffFirstHalf = 0L;
    private long mKickoffSecondHalf = 0L;
    private long mKickoffFirstExtra = 0L;
    private long mKickoffSecondExtra = 0L;
    private long mKickoffPenalty = 0L;

    private static LivetickerTimesManager instance;


    private LivetickerTimesManager() {}

    /**
     * Creates the one shared instance on the first call; later calls return it with whatever state
     * the last init or reset left behind.
     */
    public static LivetickerTimesManager getInstance() {
        if(instance == null) {
            instance = new LivetickerTimesManager();
        }
        return instance;
    }

    public LivetickerTimesManager init(LivetickerVo ticker) {
        reset();
        mTickerId = ticker.getId();
        mMatchDuration = ticker.getMatchDuration();
        mExtraTimeDuration = ticker.getExtraTimeDuration();
        // Penalty duration is 0 after every init and reset, so penalty millis add nothing to any
        // sum below.
        mPenaltyDuration = 0;
        mIsExtraTime = ticker.isExtraTime();
        mIsPenaltyShootout = ticker.isPenaltyShootout();

        if(ticker.getKickoffFirstHalf() != null) mKickoffFirstHalf = ticker.getKickoffFirstHalf();
        if(ticker.getKickoffSecondHalf() != null) mKickoffSecondHalf = ticker.getKickoffSecondHalf();
        if(ticker.getKickoffFirstExtra() != null) mKickoffFirstExtra = ticker.getKickoffFirstExtra();
        if(ticker.getKickoffSecondExtra() != null) mKickoffSecondExtra = ticker.getKickoffSecondExtra();
        // the penalty shootout kickoff from the ticker is not used
        if(ticker.getKickoffPenaltyShootout() != null) mKickoffPenalty = 0;

        int halftimes = ticker.getNumberOfRegularHalftimes();
        mNumberMatchSections = halftimes;
        // Integer division drops the remainder: 90 minutes over 2 sections gives 45, and 70 over 3
        // gives 23. A section count of zero throws ArithmeticException.
        mSectionDuration = mMatchDuration / halftimes;
        mSectionDurationExtraTime = mExtraTimeDuration / 2; // im Normalfall ist die extra time immer in zwei HALBERN aufgeteilt

        // Must come after the durations above are set, because the kickoff minutes are computed
        // from them.
        initStates();

        return this;
    }

    /**
     * Restores every configuration field to its default but leaves mIsReady untouched, so
     * readiness survives reset and init.
     */
    public LivetickerTimesManager reset() {
        mTickerId = null;
        mMatchDuration = 0;
        mExtraTimeDuration = 0;
        mPenaltyDuration = 0;
        mIsExtraTime = false;
        mIsPenaltyShootout = false;
        
        mKickoffFirstHalf = 0L;
        mKickoffSecondHalf = 0L;
        mKickoffFirstExtra = 0L;
        mKickoffSecondExtra = 0L;
        mKickoffPenalty = 0L;

        mNumberMatchSections = 2;
        mSectionDuration = 0;
        mSectionDurationExtraTime = 0;

        return this;
    }

    /**
     * Writes into the shared LivetickerState enum constants, so every user of those constants sees
     * the values until the next init. With 90 minutes, 2 sections and 30 minutes of extra time,
     * the second half gets 46, the first extra period 91 and the second 106. Penalty states get
     * 120 because the penalty duration is zero. When a flag is false, the matching constants keep
     * the values from an earlier ticker.
     */
    private void initStates() {
        LivetickerState.HALFTIME_1_STARTED.setCustomKickoffMinute(1);
        LivetickerState.HALFTIME_2_STARTED.setCustomKickoffMinute(mSectionDuration + 1);

        if(mIsExtraTime) {
            LivetickerState.EXTRA_TIME_1_STARTED.setCustomKickoffMinute(mMatchDuration + 1);
            LivetickerState.EXTRA_TIME_2_STARTED.setCustomKickoffMinute((mMatchDuration + mSectionDurationExtraTime) + 1);
        }

        if(mIsPenaltyShootout) {
            int lastKickoffMinute = mMatchDuration + mExtraTimeDuration + mPenaltyDuration;
            LivetickerState.PENALTY_STARTED.setCustomKickoffMinute(lastKickoffMinute);
            LivetickerState.PENALTY_ENDED.setCustomKickoffMinute(lastKickoffMinute);
        }
    }


    public String getTickerId() {
        return mTickerId;
    }

    public void setReady(boolean isReady) {
        mIsReady = isReady;
    }

    public boolean isReady() {
        return mIsReady;
    }



    public int getNumberOfMatchSections() {
        return mNumberMatchSections;
    }

    public int getSectionDuration() {
        return mSectionDuration;
    }

    /**
     * Minutes times 60 000, e.g. a 45 minute section gives 2 700 000.
     */
    public Long getSectionDurationMillis() {
        return (long)(getSectionDuration() * 60 * 1000);
    }

    public int getSectionDurationExtraTime() {
        return mSectionDurationExtraTime;
    }

    public Long getSectionDurationExtraTimeMillis() {
        return (long)(getSectionDurationExtraTime() * 60 * 1000);
    }

    public int getMatchDuration() {
        return mMatchDuration;
    }

    public Long getMatchDurationMillis() {
        return (long)(getMatchDuration() * 60 * 1000);
    }

    public int getExtraTimeDuration() {
        return mExtraTimeDuration;
    }

    public Long getExtraTimeDurationMillis() {
        return (long)(getExtraTimeDuration() * 60 * 1000);
    }

    public int getPenaltyShootoutDuration() {
        return mPenaltyDuration;
    }

    public Long getPenaltyShootoutDurationMillis() {
        return (long)(getPenaltyShootoutDuration() * 60 * 1000);
    }

    /**
     * Boundary before the second extra period, e.g. 90 + 15 = 105.
     */
    public int getMatchAndSectionExtraTimeDuration() {
        return getMatchDuration() + getSectionDurationExtraTime();
    }

    public Long getMatchAndSectionExtraTimeDurationMillis() {
        return getMatchDurationMillis() + getSectionDurationExtraTimeMillis();
    }

    public int getMatchAndExtraTimeDuration() {
        return getMatchDuration() + getExtraTimeDuration();
    }

    public Long getMatchAndExtraTimeDurationMillis() {
        return getMatchDurationMillis() + getExtraTimeDurationMillis();
    }

    /**
     * The analyzer also uses this as both times of a ticker whose edit time has expired.
     */
    public Long getMatchAndExtraTimeAndPaneltyDurationMillis() {
        return getMatchDurationMillis() + getExtraTimeDurationMillis() + getPenaltyShootoutDurationMillis();
    }



    public boolean isExtraTime() {
        return mIsExtraTime;
    }

    public boolean isPenaltyShootout() { return mIsPenaltyShootout; }



    public long getKickoffFirstHalf() {
        return mKickoffFirstHalf;
    }

    public long getKickoffSecondHalf() {
        return mKickoffSecondHalf;
    }

    public long getKickoffFirstExtra() {
        return mKickoffFirstExtra;
    }

    public long getKickoffSecondExtra() {
        return mKickoffSecondExtra;
    }

    public long getKickoffPenaltyShootout() { return mKickoffPenalty; }


    /**
     * True only when a first-half kickoff is set and its value exceeds match plus extra time plus
     * 180 minutes, all in millis. With 90 and 30 minutes the threshold is 18 000 000.
     */
    public boolean isEditTimeExpired () {
        return mKickoffFirstHalf != 0L && mKickoffFirstHalf > getMatchDurationMillis() + getExtraTimeDurationMillis() + (MAX_DIFF_MINUTES * 60 * 1000);
    }

    /**
     * Formats a minute as ticker text, splitting off the part beyond the end of the given section.
     * With 45 minute sections, minute 47 in the first half gives offset 2 and "45.+2", while
     * minute 30 gives a negative offset and "30.". Sections other than the four listed keep offset
     * 0 and always print the plain minute.
     */
    public String getMinuteAsText(int minute, int matchSectionId) {
        int offset = 0;
        switch (MatchSections.LIST.get(matchSectionId)) {
            case HALFTIME_1_STARTED:
                offset = minute - mSectionDuration;
                break;

            case HALFTIME_2_STARTED:
                offset = minute - mMatchDuration;
                break;

            case EXTRA_TIME_1_STARTED:
                // With 90 minutes and 30 minutes of extra time, minute 107 in the first extra
                // period gives 107 - 90 - 15 = 2 and "105.+2".
                offset = minute - mMatchDuration - mSectionDurationExtraTime;
                break;

            case EXTRA_TIME_2_STARTED:
                offset = minute - mMatchDuration - mExtraTimeDuration;
                break;
        }

        // wenn offset positiv, dann nachspielzeit, dann gib "hauptzeit + offset" zurück
        // wenn offset 0, dann ist keine nachspielzeit, dann gibt "standardzeit" zurück
        if(offset > 0) {
            return minute - offset + ".+" + offset;
        } else {
            return minute + ".";
        }
    }

    /**
     * First selectable minute for a state: -1 for preview, breaks and penalty states, otherwise
     * the first minute of the running section, e.g. 46 for the second half of a 90 minute match.
     * Unlisted states fall back to 1.
     */
    public int getMinimumMinute(LivetickerState state) {
        switch (state) {
            case PREVIEW:
            case HALFTIME_1_ENDED:
            case HALFTIME_2_ENDED:
            case EXTRA_TIME_1_ENDED:
            case EXTRA_TIME_2_ENDED:
            case PENALTY:
            case PENALTY_STARTED:
            case PENALTY_ENDED:
                return -1;

            case HALFTIME_1_STARTED:
                return 1;

            case HALFTIME_2_STARTED:
                return 1 + getSectionDuration();

            case EXTRA_TIME_1_STARTED:
                return 1 + getMatchDuration();

            case EXTRA_TIME_2_STARTED:
                return 1 + getMatchAndSectionExtraTimeDuration();
            default:
                return 1;
        }
    }

    /**
     * Start offsets in millis that the analyzer uses as a timer start time. Running sections add
     * the stored kickoff value to the elapsed duration before that section, while ended and break
     * states return fixed boundaries, e.g. 2 700 000 for HALFTIME_1_ENDED with 45 minute sections.
     * The first half returns the kickoff value alone, and PREVIEW and unlisted states return 0.
     */
    public long getStateMillis(LivetickerState state) {
        switch (state) {
            case HALFTIME_1_STARTED: return mKickoffFirstHalf;
            case HALFTIME_2_STARTED: return getSectionDurationMillis() + mKickoffSecondHalf;
            case EXTRA_TIME_1_STARTED: return getMatchDurationMillis() + mKickoffFirstExtra;
            case EXTRA_TIME_2_STARTED: return (getMatchDurationMillis() + getSectionDurationExtraTimeMillis()) + mKickoffSecondExtra;
            case HALFTIME_1_ENDED: return getSectionDurationMillis();
            case HALFTIME_2_ENDED: return getMatchDurationMillis();
            case EXTRA_TIME_1_ENDED: return getMatchDurationMillis() + getSectionDurationExtraTimeMillis();
            case EXTRA_TIME_2_ENDED: return getMatchDurationMillis() + getExtraTimeDurationMillis();
            case ENDED: return getMatchDurationMillis() + getExtraTimeDurationMillis() + getPenaltyShootoutDurationMillis();
            case PENALTY: return getMatchDurationMillis() + getExtraTimeDurationMillis();
            case PENALTY_STARTED: return getMatchDurationMillis() + getExtraTimeDurationMillis() + mKickoffPenalty;
            case PENALTY_ENDED: return getMatchDurationMillis() + getExtraTimeDurationMillis() + getPenaltyShootoutDurationMillis();
            case PREVIEW: return 0L;
            default: return 0L;
        }
    }
}
