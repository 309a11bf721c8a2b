/*
 * Works out which ticker state, timer start time and last event minute apply, either from the
 * edit-time check alone or from the ticker's kickoff and final whistle events. If the edit time
 * has expired the events are ignored. Otherwise the events are scanned for the furthest match
 * section and whether its decisive event was a stop. The result is then mapped to a
 * LivetickerState and to start millis through LivetickerTimesManager. The caller's currentState is
 * consulted only to keep a client-side STOPPED state in place.
 */
package de.galveno.egmmobil.lib.ui.liveticker.helper;

import de.galveno.egmmobil.lib.interfaces.LivetickerEventlistInterface;
import de.galveno.egmmobil.lib.model.EventTypes;
import de.galveno.egmmobil.lib.model.LivetickerState;
import de.galveno.egmmobil.lib.model.MatchSections;

import java.util.List;

public class LivetickerStateAnalyzer {

    /**
     * Mutable holder returned by analyzeFromEvents; its defaults of PREVIEW and zero times are
     * what a caller gets when no qualifying event decides otherwise.
     */
    public static class AnalyzerResultSet {
        public LivetickerState state = LivetickerState.PREVIEW;
        public long lastEventTime = 0L;
        public long startTime = 0L;
        public boolean editTimeExpired = false;
        public boolean changedPlayers = false;
    }

    public static AnalyzerResultSet analyzeFromEvents (LivetickerTimesManager timesManager, List<LivetickerEventlistInterface> events, LivetickerState currentState) {
        LivetickerState ciState = LivetickerState.PREVIEW;
        LivetickerState lastEventState;
        boolean lastEventIsStop = false;
        // Type id of the event that last advanced ciState; it is compared only against events from
        // that same section.
        int lastEventStopRestartId = 0;
        long lastEventTime = 0;

        AnalyzerResultSet result = new AnalyzerResultSet();
        result.editTimeExpired = timesManager.isEditTimeExpired();

        // Once edit time is over the events are not read at all, and both times become the full
        // match, extra time and penalty duration in millis.
        if (result.editTimeExpired) {
            result.state = LivetickerState.ENDED;
            result.startTime = timesManager.getMatchAndExtraTimeAndPaneltyDurationMillis();
            result.lastEventTime = result.startTime;

        } else {
            boolean stopRestartMappedToCurrentState = false;

            for(LivetickerEventlistInterface lei : events) {

                Integer matchSectionId = lei.getMatchSectionId();
                lastEventState = MatchSections.LIST.get(matchSectionId);

                // event types 28 and 29 are the referee's restart / stop events
                if(lastEventState != null && (lei.getEventTypeId() == EventTypes.ID_KICK_OFF || lei.getEventTypeId() == EventTypes.ID_FINAL_WHISTLE)) {

                    // This runs before the section comparison, so lastEventTime becomes the minute
                    // of the last kickoff or final whistle in list order with a nonzero minute,
                    // even when that event does not advance ciState.
                    if (lei.getMinute() != null && lei.getMinute() != 0) {
                        lastEventTime = lei.getMinute();
                    }

                    // An event from a section with a higher id always wins. Within the same
                    // section only a larger event type id wins, so equal or smaller ones are
                    // ignored. ciState therefore does not depend on list order, but
                    // lastEventIsStop follows the winning event.
                    if (lastEventState.getMatchSectionId() > ciState.getMatchSectionId() ||
                            (lastEventState.getMatchSectionId() == ciState.getMatchSectionId() && lei.getEventTypeId() > lastEventStopRestartId)) {

                        lastEventStopRestartId = lei.getEventTypeId();
                        lastEventIsStop = lei.getEventTypeId() == EventTypes.ID_FINAL_WHISTLE;
                        ciState = lastEventState;
                    }
                }
            }

            if(lastEventIsStop && currentState == LivetickerState.STOPPED) {
                // das stop / restart Event erzeugt einen gesopptten liveticker im Client, entspricht also "currentState" von LivetickerActivity und ist enthalten in dem stopRestart Event
                // da der Server diesen Zustand nicht kennt (und nicht kennen muss) und anders als den reinen Client-Zustand kennt, wird er ihn auch nie setzen können
                result.state = currentState;
                // From here on the switch only fills in startTime, and the STOPPED state set above
                // is left as it is.
                stopRestartMappedToCurrentState = true;
            }

            result.lastEventTime = lastEventTime;

            // When no event qualified, ciState stays PREVIEW and the result keeps its PREVIEW
            // state and zero start time; sections outside these five fall to default with the same
            // effect.
            switch (ciState) {
                case PREVIEW:
                    break;
                case HALFTIME_1_STARTED:
                    // A running section counts from its kickoff-based start offset, and a stopped
                    // one from the fixed end boundary of that section.
                    result.startTime = timesManager.getStateMillis(!lastEventIsStop ? LivetickerState.HALFTIME_1_STARTED : LivetickerState.HALFTIME_1_ENDED);

                    if(!stopRestartMappedToCurrentState) {
                        result.state = LivetickerState.HALFTIME_1_STARTED;

                        if(lastEventIsStop) {
                            // With a single regular section the first final whistle closes regular
                            // time. Extra time is checked before penalties, so a ticker flagged
                            // for both goes to EXTRATIME.
                            if(timesManager.getNumberOfMatchSections() == 1) {
                                result.state = LivetickerState.ENDED;

                                if(timesManager.isExtraTime()) {
                                    result.state = LivetickerState.EXTRATIME;
                                } else if(timesManager.isPenaltyShootout()){
                                    result.state = LivetickerState.PENALTY;
                                }

                            } else {
                                result.state = LivetickerState.HALFTIME_1_ENDED;
                            }
                        }
                    }
                    break;

                case HALFTIME_2_STARTED:
                    result.startTime = timesManager.getStateMillis(!lastEventIsStop ? LivetickerState.HALFTIME_2_STARTED : LivetickerState.HALFTIME_2_ENDED);

                    if(!stopRestartMappedToCurrentState) {
                        result.state = LivetickerState.HALFTIME_2_STARTED;

                        if(lastEventIsStop) {
                            result.state = LivetickerState.ENDED;

                            if (timesManager.isExtraTime()) {
                                result.state = LivetickerState.EXTRATIME;
                            } else if(timesManager.isPenaltyShootout()){
                                result.state = LivetickerState.PENALTY;
                            }
                        }
                    }
                    break;

                case EXTRA_TIME_1_STARTED:
                    result.startTime = timesManager.getStateMillis(!lastEventIsStop ? LivetickerState.EXTRA_TIME_1_STARTED : LivetickerState.EXTRA_TIME_1_ENDED);

                    if(!stopRestartMappedToCurrentState) {
                        result.state = LivetickerState.EXTRA_TIME_1_STARTED;

                        if(lastEventIsStop) {
                            // Unlike the other sections, a stop here moves to the break before the
                            // second extra period instead of a match-level state.
                            result.state = LivetickerState.EXTRA_TIME_1_ENDED;
                        }
                    }
                    break;

                case EXTRA_TIME_2_STARTED:
                    result.startTime = timesManager.getStateMillis(!lastEventIsStop ? LivetickerState.EXTRA_TIME_2_STARTED : LivetickerState.EXTRA_TIME_2_ENDED);

                    if(!stopRestartMappedToCurrentState) {
                        result.state = LivetickerState.EXTRA_TIME_2_STARTED;

                        if(lastEventIsStop) {
                            result.state = LivetickerState.ENDED;
                            // After the second extra period only a penalty shootout can follow;
                            // otherwise the match is ENDED.
                            if (timesManager.isPenaltyShootout()) {
                                result.state = LivetickerState.PENALTY;
                            }
                        }
                    }
                    break;

                case PENALTY_STARTED:
                    result.startTime = timesManager.getStateMillis(!lastEventIsStop ? LivetickerState.PENALTY_STARTED : LivetickerState.PENALTY_ENDED);

                    if(!stopRestartMappedToCurrentState) {
                        result.state = LivetickerState.PENALTY_STARTED;

                        if(lastEventIsStop) {
                            result.state = LivetickerState.ENDED;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        return result;
    }
}
