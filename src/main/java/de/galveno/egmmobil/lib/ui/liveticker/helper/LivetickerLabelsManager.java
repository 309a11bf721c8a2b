/*
 * Maps liveticker match states to string and drawable resource ids for the state button and the
 * state title, through one shared instance. init must supply the LivetickerTimesManager before any
 * method that reads durations or section counts. setStateButton pushes the button for a newly
 * entered state. checkStateButton is meant to be called repeatedly with the running match time. It
 * swaps between the interrupt button and the matching end-whistle button once the time comes
 * within two minutes of the planned end. mIsStateButtonEnd records which of the two is showing, so
 * the listener hears only about changes.
 */
package de.galveno.egmmobil.lib.ui.liveticker.helper;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.model.LivetickerState;

@SuppressWarnings ("checkstyle:all")
public class LivetickerLabelsManager {

    // 2 minutes
    private static final int TIME_DIFF_BEFORE_FINAL_WHISTLE = 2 * 60 * 1000;

    private static final int BUTTON_LABEL_INTERRUPT = R.string.livetickerStateButtonInterrupt;  // Interrupt
    private static final int BUTTON_LABEL_CONTINUE = R.string.livetickerStateButtonContinue;  // Continue
    private static final int BUTTON_LABEL_KICKOFF = R.string.livetickerStateButtonKickoffWhistle1;  // Kickoff 1. Half
    private static final int BUTTON_LABEL_KICKOFF_SECTION = R.string.livetickerStateButtonKickoffWhistle2;  // Kickoff 2. Half
    private static final int BUTTON_LABEL_KICKOFF_EXTRA = R.string.livetickerStateButtonKickoffExtra1;  // Extratime Kick Off 1.
    private static final int BUTTON_LABEL_KICKOFF_EXTRA_SECTION = R.string.livetickerStateButtonKickoffExtra2;  // Kickoff 2. Half after extra time
    private static final int BUTTON_LABEL_KICKOFF_PENALTY = R.string.livetickerStateButtonKickoffPenalty;  // Kickoff Penalty
    private static final int BUTTON_LABEL_HALFTIME = R.string.livetickerStateButtonFinalWhistle1;  // Final Whistle Halftime
    private static final int BUTTON_LABEL_FINAL = R.string.livetickerStateButtonFinalWhistle2;  // Final Whistle
    private static final int BUTTON_LABEL_EXTRA_HALFTIME = R.string.livetickerStateButtonFinalExtra1;  // Final Whistle Extra 1.
    private static final int BUTTON_LABEL_EXTRA_FINAL = R.string.livetickerStateButtonFinalExtra2;  // Final Whistle Extra 2.
    private static final int BUTTON_LABEL_PENALTY_FINAL = R.string.livetickerStateButtonFinalPenalty;  // Final Whistle after Penalty
    private static final int BUTTON_LABEL_ENDED = R.string.livetickerStateButtonEnded;  // Ended
    private static final int BUTTON_LABEL_ABORTED = R.string.livetickerStateButtonAborted;  // Aborted

    private static final int BUTTON_ICON_CLOCK = R.drawable.liveticker_state_button_clock;  // Clock Icon
    private static final int BUTTON_ICON_KICKOFF = R.drawable.liveticker_state_button_kickoff;  // Kickoff Icon
    private static final int BUTTON_ICON_FINAL = R.drawable.liveticker_state_button_finalwhistle;  // Final Whistle Icon
    private static final int BUTTON_ICON_HALFTIME = R.drawable.liveticker_state_button_finalwhistle_halftime;  // Final Whistle Halftime Icon

    // Title text ids returned by getStateLabelResId, one for each start or end of a period.
    private static final int STATE_LABEL_MATCH_STARTED = R.string.ltTitleHalftime1Start;
    private static final int STATE_LABEL_SECTION_FIRST_ENDED = R.string.ltTitleHalftime1End;
    private static final int STATE_LABEL_SECTION_SECOND_STARTED = R.string.ltTitleHalftime2Start;
    private static final int STATE_LABEL_MATCH_ENDED = R.string.ltTitleHalftime2End;
    private static final int STATE_LABEL_EXTRA_STARTED = R.string.ltTitleExtratime1Start;
    private static final int STATE_LABEL_EXTRA_SECTION_FIRST_ENDED = R.string.ltTitleExtratime1End;
    private static final int STATE_LABEL_EXTRA_SECTION_SECOND_STARTED = R.string.ltTitleExtratime2Start;
    private static final int STATE_LABEL_EXTRA_ENDET = R.string.ltTitleExtratime2End;
    private static final int STATE_LABEL_PANELTY_STARTED = R.string.ltTitlePenaltyStart;
    private static final int STATE_LABEL_PANELTY_ENDET = R.string.ltTitlePenaltyEnd;

    // Created on the first getInstance call and then shared. Every caller reaches the same times
    // manager, listener and end-button flag.
    private static LivetickerLabelsManager instance;

    private LivetickerTimesManager mTimesManager;
    private StateButtonChangeListener mStateButtonListener;
    // True while the end-whistle label is on the button. checkStateButton compares against it so
    // that it calls the listener only when the time crosses the threshold.
    private boolean mIsStateButtonEnd = false;

    private LivetickerLabelsManager() {}

    public static LivetickerLabelsManager getInstance() {

        if (instance == null) {
            instance = new LivetickerLabelsManager();
        }
        return instance;
    }

    // Replaces both collaborators on the shared instance. It returns this so that it can be
    // chained after getInstance.
    public LivetickerLabelsManager init(LivetickerTimesManager timesManager, StateButtonChangeListener listener) {
        this.mTimesManager = timesManager;
        this.mStateButtonListener = listener;
        return this;
    }

    // Computes a threshold for the current running period, diff = planned end − 120000 ms, and
    // compares matchTime against it. For example, with a 45-minute section (2700000 ms) in the
    // first half, the threshold is 2580000 ms. At or above that, the halftime whistle button is
    // pushed once. If the time later drops below it, the interrupt button comes back.
    public void checkStateButton(LivetickerState state, long matchTime) {
        long diff = 0L;
        int buttonLabel = 0;
        int buttonIcon = 0;

        switch (state) {
        case HALFTIME_1_STARTED:
        case HALFTIME_2_STARTED:
            // The first half ends after one section. The second half compares against the full
            // match duration, so thresholds are cumulative from the start of the match.
            diff = (state == LivetickerState.HALFTIME_1_STARTED) ? this.mTimesManager.getSectionDurationMillis() : this.mTimesManager.getMatchDurationMillis();
            diff -= TIME_DIFF_BEFORE_FINAL_WHISTLE;
            // With only one section, the first period ends the match. That is why it gets the
            // final whistle rather than the halftime whistle.
            if (state == LivetickerState.HALFTIME_1_STARTED && this.mTimesManager.getNumberOfMatchSections() > 1) {
                buttonLabel = BUTTON_LABEL_HALFTIME;
                buttonIcon = BUTTON_ICON_HALFTIME;
            } else {
                buttonLabel = BUTTON_LABEL_FINAL;
                buttonIcon = BUTTON_ICON_FINAL;
            }
            break;
        case EXTRA_TIME_1_STARTED:
            diff = this.mTimesManager.getMatchAndSectionExtraTimeDurationMillis();
            diff -= TIME_DIFF_BEFORE_FINAL_WHISTLE;
            buttonLabel = BUTTON_LABEL_EXTRA_HALFTIME;
            buttonIcon = BUTTON_ICON_HALFTIME;
            break;
        case EXTRA_TIME_2_STARTED:
            diff = this.mTimesManager.getMatchAndExtraTimeDurationMillis();
            diff -= TIME_DIFF_BEFORE_FINAL_WHISTLE;
            buttonLabel = BUTTON_LABEL_EXTRA_FINAL;
            buttonIcon = BUTTON_ICON_FINAL;
            break;
        case PENALTY_STARTED:
            diff = this.mTimesManager.getMatchAndExtraTimeAndPaneltyDurationMillis();
            diff -= TIME_DIFF_BEFORE_FINAL_WHISTLE;
            buttonLabel = BUTTON_LABEL_PENALTY_FINAL;
            buttonIcon = BUTTON_ICON_FINAL;
            break;
        }

        // check if time has reached the final whistle time difference
        if (this.mStateButtonListener != null && buttonLabel != 0 && buttonIcon != 0) {
            // Only a transition across the threshold calls the listener. States not handled in the
            // switch leave the label at 0 and skip this block entirely.
            if (matchTime >= diff && !this.mIsStateButtonEnd) {
                this.mIsStateButtonEnd = true;
                this.mStateButtonListener.onUpdateStateButton(buttonLabel, buttonIcon);
            } else if (matchTime < diff && this.mIsStateButtonEnd) {
                this.mIsStateButtonEnd = false;
                this.mStateButtonListener.onUpdateStateButton(BUTTON_LABEL_INTERRUPT, BUTTON_ICON_CLOCK);
            }
        }
    }

    // Pushes the button for a state just entered and clears the end flag. PENALTY_STARTED is the
    // exception: it shows the penalty final whistle straight away and sets the flag. A later
    // checkStateButton below the threshold would therefore swap it back to the interrupt button.
    public void setStateButton(LivetickerState state) {
        int labelRes = 0;
        int iconRes = 0;
        this.mIsStateButtonEnd = false;

        switch (state) {
        case PREVIEW:
            labelRes = BUTTON_LABEL_KICKOFF;
            iconRes = BUTTON_ICON_KICKOFF;
            break;
        case HALFTIME_1_STARTED:
        case HALFTIME_2_STARTED:
        case EXTRA_TIME_1_STARTED:
        case EXTRA_TIME_2_STARTED:
        case CONTINUED:
            labelRes = BUTTON_LABEL_INTERRUPT;
            iconRes = BUTTON_ICON_CLOCK;
            break;
        case HALFTIME_1_ENDED:
            // The checks follow the match sequence: second section first, then extra time, then
            // penalty shootout. If none applies, labelRes stays 0 and no update is sent.
            if (this.mTimesManager.getNumberOfMatchSections() > 1) {
                labelRes = BUTTON_LABEL_KICKOFF_SECTION;
                iconRes = BUTTON_ICON_KICKOFF;
                break;
            } else if (this.mTimesManager.isExtraTime()) {
                labelRes = BUTTON_LABEL_KICKOFF_EXTRA;
                iconRes = BUTTON_ICON_KICKOFF;
                break;
            } else if (this.mTimesManager.isPenaltyShootout()) {
                labelRes = BUTTON_LABEL_KICKOFF_PENALTY;
                iconRes = BUTTON_ICON_KICKOFF;
                break;
            }
            break;
        case HALFTIME_2_ENDED:
        case EXTRATIME:
            labelRes = BUTTON_LABEL_KICKOFF_EXTRA;
            iconRes = BUTTON_ICON_KICKOFF;
            break;
        case EXTRA_TIME_1_ENDED:
            labelRes = BUTTON_LABEL_KICKOFF_EXTRA_SECTION;
            iconRes = BUTTON_ICON_KICKOFF;
            break;
        case EXTRA_TIME_2_ENDED:
        case PENALTY:
            labelRes = BUTTON_LABEL_KICKOFF_PENALTY;
            iconRes = BUTTON_ICON_KICKOFF;
            break;
        case INTERRUPTED:
            labelRes = BUTTON_LABEL_CONTINUE;
            iconRes = BUTTON_ICON_CLOCK;
            break;
        case PENALTY_STARTED:
            this.mIsStateButtonEnd = true;
            labelRes = BUTTON_LABEL_PENALTY_FINAL;
            iconRes = BUTTON_ICON_FINAL;
            break;
        case PENALTY_ENDED:
        case ENDED:
            labelRes = BUTTON_LABEL_ENDED;
            iconRes = BUTTON_ICON_FINAL;
            break;
        case ABORTED:
            labelRes = BUTTON_LABEL_ABORTED;
            iconRes = BUTTON_ICON_FINAL;
            break;
        }

        // A label of 0 means the state has no button mapping, so the listener is not called and
        // the button keeps what it last showed.
        if (this.mStateButtonListener != null && labelRes != 0) {
            this.mStateButtonListener.onUpdateStateButton(labelRes, (iconRes == 0) ? BUTTON_ICON_CLOCK : iconRes);
        }
    }

    public boolean isEndButton() {
        return this.mIsStateButtonEnd;
    }

    // Lets callers restore or override the end flag, which changes whether the next
    // checkStateButton call pushes an update.
    public void setEndButton(boolean isEndButton) {
        this.mIsStateButtonEnd = isEndButton;
    }

    // Returns 0 for states without a title, such as PREVIEW, INTERRUPTED or ENDED. When the match
    // has a single section, HALFTIME_1_ENDED uses the match-ended text, because no second half
    // follows.
    public int getStateLabelResId(LivetickerState state) {
        int textRes = 0;

        switch (state) {
        case HALFTIME_1_STARTED:
            textRes = STATE_LABEL_MATCH_STARTED;
            break;
        case HALFTIME_1_ENDED:
            textRes = (this.mTimesManager.getNumberOfMatchSections() == 1) ?
                      STATE_LABEL_MATCH_ENDED : STATE_LABEL_SECTION_FIRST_ENDED;
            break;
        case HALFTIME_2_STARTED:
            textRes = STATE_LABEL_SECTION_SECOND_STARTED;
            break;
        case HALFTIME_2_ENDED:
            textRes = STATE_LABEL_MATCH_ENDED;
            break;
        case EXTRA_TIME_1_STARTED:
            textRes = STATE_LABEL_EXTRA_STARTED;
            break;
        case EXTRA_TIME_1_ENDED:
            textRes = STATE_LABEL_EXTRA_SECTION_FIRST_ENDED;
            break;
        case EXTRA_TIME_2_STARTED:
            textRes = STATE_LABEL_EXTRA_SECTION_SECOND_STARTED;
            break;
        case EXTRA_TIME_2_ENDED:
            textRes = STATE_LABEL_EXTRA_ENDET;
            break;
        case PENALTY_STARTED:
            textRes = STATE_LABEL_PANELTY_STARTED;
            break;
        case PENALTY_ENDED:
            textRes = STATE_LABEL_PANELTY_ENDET;
            break;
        }

        return textRes;
    }

    // Receives a string resource id and a drawable resource id each time the state button should
    // change.
    public static interface StateButtonChangeListener {
        public void onUpdateStateButton(int labelRes, int iconRes);
    }
}
