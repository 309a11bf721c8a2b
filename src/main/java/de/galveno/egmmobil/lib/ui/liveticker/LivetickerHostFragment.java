package de.galveno.egmmobil.lib.ui.liveticker;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.SmartFragmentStatePagerAdapter;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.MatchListParser;
import de.galveno.egmmobil.lib.data.util.ObservableType;
import de.galveno.egmmobil.lib.interfaces.LivetickerEventlistInterface;
import de.galveno.egmmobil.lib.interfaces.OnTickerStateChangedListener;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.SharedFabInterface;
import de.galveno.egmmobil.lib.model.EventTypes;
import de.galveno.egmmobil.lib.model.EventlistEvent;
import de.galveno.egmmobil.lib.model.LivetickerState;
import de.galveno.egmmobil.lib.model.MatchResultData;
import de.galveno.egmmobil.lib.model.MatchSections;
import de.galveno.egmmobil.lib.model.MatchStageInfo;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.NetworkChangeReceiverLivetickerInfo;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment;
import de.galveno.egmmobil.lib.ui.helper.StageFragment;
import de.galveno.egmmobil.lib.ui.liveticker.helper.LivetickerLabelsManager;
import de.galveno.egmmobil.lib.ui.liveticker.helper.LivetickerStateAnalyzer;
import de.galveno.egmmobil.lib.ui.liveticker.helper.LivetickerTimesManager;
import de.galveno.egmmobil.lib.ui.liveticker.helper.Timer;
import de.galveno.egmmobil.lib.ui.match.MatchInfoFragmentNew;
import de.galveno.egmmobil.lib.ui.match.MatchStageFragmentNew;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.MatchResultVo;
import de.galveno.egmmobil.lib.vo.MatchVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment, which hosts the liveticker of a match: the match info, the ticker input, the event list
 * and the players in tabs below the match stage, and above them the match clock with the state
 * button that opens the {@link LivetickerOverlayFragment} for kick-off, interruption and end.
 */
public class LivetickerHostFragment extends MatchStageFragmentNew implements Observer, View.OnClickListener,
        OnTickerStateChangedListener, Timer.TimerListener, LivetickerLabelsManager.StateButtonChangeListener {

    private static final int PAGE_INFO = 0;
    private static final int PAGE_TICKER = 1;
    private static final int PAGE_EVENTS = 2;
    private static final int PAGE_PLAYERS = 3;

    private MatchStageInfo matchStageInfo;
    private ViewPager mPager;
    private PagerAdapter mAdapter;
    private TabLayout mTabs;
    private Button mStateButton;
    private TextView mTimerText;
    private View mOverlayContainer;
    private Fragment mOverlay;
    private NetworkChangeReceiverLivetickerInfo mNetworkReceiver;

    private String mMatchId;
    private boolean mIsFanticker;
    private PersistenceFacade mStorage;
    private LivetickerVo mLiveticker;
    private LivetickerTimesManager mTimesManager;
    private LivetickerLabelsManager mLabelsManager;
    private Timer mTimer;
    private LivetickerState mTickerState = LivetickerState.PREVIEW;
    private LivetickerState mStateBeforeInterrupt;
    /**
     * Last match minute handed to the ticker page; -1 hands the next one on in any case.
     */
    private int mMinute = -1;

    /**
     * Creates an instance of this class. Expects a bundle containing:<br>
     * <ul>
     * <li><strong>matchId</strong>: The id of the match the ticker is for.</li>
     * <li><strong>fanticker</strong>: Whether the match details are requested with the fanticker token.</li>
     * </ul>
     *
     * @param parameters The arguments for the newly created fragment.
     * @return Returns the new fragment instance for display.
     */
    public static LivetickerHostFragment newInstance(Bundle parameters) {
        LivetickerHostFragment lhf = new LivetickerHostFragment();
        lhf.setArguments((parameters != null) ? parameters : new Bundle());
        return lhf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.livetickerTitle);

        Bundle received = getArguments();
        if (received != null) {
            mMatchId = received.getString("matchId", mMatchId);
            mIsFanticker = received.getBoolean("fanticker", false);
        }

        mStorage = PersistenceFacadeFactory.getInstance(mContext);
        mTimesManager = LivetickerTimesManager.getInstance();
        mLabelsManager = LivetickerLabelsManager.getInstance();
        mTimer = new Timer(this, 1000);
        mNetworkReceiver = new NetworkChangeReceiverLivetickerInfo();

        // The stage shows the cached match until the details arrive.
        MatchListParser storage = mStorage.loadMatchListParser();
        MatchVo vo = (storage != null) ? storage.getMatch(mMatchId) : null;
        if (vo != null) {
            matchStageInfo = MatchStageInfo.createMatch(vo, storage.getTeam(vo.getHomeTeamId()), storage.getTeam(vo.getAwayTeamId()));
        }

        ServiceManager sm = ServiceManager.getInstance(mContext);
        sm.retrieveMatchDetails(getMatchDetailsCallback(), mMatchId, mIsFanticker);
        // The ticker is loaded only after the permission check: 9006 there leads on to the ticker.
        sm.checkLivetickerByUserAndMatchAllowed(getLivetickerCallback(true), mMatchId);
    }

    @Override
    public void onResume() {
        super.onResume();
        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.LIVETICKER_DETAILS);
        // The hint bar shows while offline; events then wait in the queue.
        mContext.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        mContext.unregisterReceiver(mNetworkReceiver);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        mStorage.registerPersistenceObserver(this, ObservableType.MATCH_DETAILS);
        mStorage.registerPersistenceObserver(this, ObservableType.LIVETICKER_EVENTS);
    }

    @Override
    public void onStop() {
        mStorage.unregisterPersistenceObserver(this, ObservableType.MATCH_DETAILS);
        mStorage.unregisterPersistenceObserver(this, ObservableType.LIVETICKER_EVENTS);
        super.onStop();
    }

    @Override
    protected StageFragment.StageLayoutConfig getConfig() {
        return new StageFragment.StageLayoutConfig(R.layout.fragment_liveticker_host).setFab(R.id.fab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mAdapter = new PagerAdapter(mContext, getChildFragmentManager(), mMatchId, mFab);
        mTabs = mRootView.findViewById(R.id.tabs);
        mPager = mRootView.findViewById(R.id.pager);
        mStateButton = mRootView.findViewById(R.id.liveticker_state_button);
        mTimerText = mRootView.findViewById(R.id.liveticker_timer);
        mOverlayContainer = mRootView.findViewById(R.id.liveticker_overlay);
        mNetworkReceiver.setErrorView(mRootView.findViewById(R.id.liveticker_network_error));

        mStateButton.setOnClickListener(this);
        mLabelsManager.init(mTimesManager, this).setStateButton(mTickerState);
        mTimerText.setText(mTimer.getPastTimeReadable());

        // All four pages stay alive, so the ticker page always receives the state and the minute.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(PAGE_TICKER, false);
        mTabs.setupWithViewPager(mPager);

        setPagerFabBehavior(mPager, new DFBLibFragment.PagerFabBehavior() {
            @Override
            public boolean isFabVisible(int position) {
                SharedFabInterface f = (SharedFabInterface) mAdapter.getRegisteredFragment(position);
                return (f != null) && f.isFloatingActionButtonAvailable();
            }
        });
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Nothing may touch the views once they are gone: the clock stops and the labels detach.
        // The overlay is destroyed with this view, and its onCanceled finds nothing left to hide.
        mTimer.destroy();
        mLabelsManager.init(mTimesManager, null);
        mOverlay = null;
        super.onDestroyView();
    }

    /* (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data == ObservableType.MATCH_DETAILS) {
            MatchDetailsVo vo = mStorage.loadMatchDetails();
            if (vo != null) {
                matchStageInfo = MatchStageInfo.createMatchDetails(vo);
            }
            refreshStage();
        } else if (data == ObservableType.LIVETICKER_EVENTS && mLiveticker != null) {
            LivetickerVo ticker = mStorage.loadLiveticker();
            if (ticker == null) {
                return;
            }
            // A kick-off or final whistle removed elsewhere (event dialog) starts or stops a section;
            // the kick-off times merged into the stored ticker come along. Events this fragment posts
            // itself leave the clock as it is, and pause and abort are known only here.
            mTimesManager.init(ticker);
            LivetickerStateAnalyzer.AnalyzerResultSet result = analyze();
            if (mTickerState != LivetickerState.INTERRUPTED && mTickerState != LivetickerState.ABORTED
                    && result.state.shouldTimerRun() != mTickerState.shouldTimerRun()) {
                applyState(result);
            }
        }
    }

    /**
     * Shows the loaded ticker: the pages reload ticker, events and players from the storage, and
     * state and clock follow from the events.
     */
    private void refreshData() {
        mLiveticker = mStorage.loadLiveticker();
        if (mLiveticker == null || mAdapter == null) {
            return;
        }
        mTimesManager.init(mLiveticker);
        mAdapter.notifyDataSetChanged();
        LivetickerEventListFragment list = (LivetickerEventListFragment) mAdapter.getRegisteredFragment(PAGE_EVENTS);
        if (list != null) {
            list.refreshList(false);
        }
        applyState(analyze());
    }

    /**
     * Stored and queued events of the ticker, in ascending order.
     */
    private List<LivetickerEventlistInterface> loadEvents() {
        List<LivetickerEventlistInterface> events = new ArrayList<>();
        List<LivetickerEventVo> loadedEvents = mStorage.loadLivetickerEvents();
        if (loadedEvents != null) {
            for (LivetickerEventVo vo : loadedEvents) {
                events.add(new EventlistEvent(vo));
            }
        }
        events.addAll(mStorage.loadLivetickerEventsFromQueue(mLiveticker.getId()));
        Collections.sort(events, LivetickerEventlistInterface.COMPARATOR_ASC);
        return events;
    }

    private LivetickerStateAnalyzer.AnalyzerResultSet analyze() {
        return LivetickerStateAnalyzer.analyzeFromEvents(mTimesManager, loadEvents(), mTickerState);
    }

    /**
     * Takes over a state derived from the events; nothing is posted.
     */
    private void applyState(LivetickerStateAnalyzer.AnalyzerResultSet result) {
        setTickerState(result.state);
        mMinute = -1;
        setTime(result.startTime, result.state.shouldTimerRun());
        LivetickerEventsFragmentNew ticker = getTickerFragment();
        if (ticker != null) {
            ticker.changeTickerState(result.state, true, 0);
            // The analyzer gives the minute of the last kick-off or final whistle.
            ticker.setLastMinute((int) result.lastEventTime);
        }
    }

    private LivetickerEventsFragmentNew getTickerFragment() {
        return (mAdapter != null) ? (LivetickerEventsFragmentNew) mAdapter.getRegisteredFragment(PAGE_TICKER) : null;
    }

    private void setTickerState(LivetickerState state) {
        mTickerState = state;
        mLabelsManager.setStateButton(state);
    }

    /**
     * Sets the clock to the elapsed match time, e.g. 2,700,000 for the kick-off of the second half
     * of a 90-minute match, and starts it or leaves it standing.
     */
    private void setTime(long millis, boolean run) {
        mTimer.reset();
        mTimer.setTimeFromDuration(millis);
        if (run) {
            mTimer.start();
        }
        mTimerText.setText(mTimer.getPastTimeReadable());
        updateMinute(millis);
    }

    /**
     * The running minute: 0:00 to 0:59 is minute 1, 45:00 is minute 46. The ticker page hears only
     * changes, so its previous minute stays the last one of the ended section.
     */
    private void updateMinute(long millis) {
        int minute = (int) (millis / 60000) + 1;
        LivetickerEventsFragmentNew ticker = getTickerFragment();
        if (minute != mMinute && ticker != null) {
            mMinute = minute;
            ticker.setMinute(minute);
        }
    }

    @Override
    public void onClick(View v) {
        // The state changes only once the ticker is loaded and while no overlay is open.
        if (mLiveticker == null || mOverlay != null) {
            return;
        }
        switch (mTickerState) {
            case PREVIEW:
            case HALFTIME_1_ENDED:
            case HALFTIME_2_ENDED:
            case EXTRA_TIME_1_ENDED:
            case EXTRA_TIME_2_ENDED:
            case EXTRATIME:
            case PENALTY:
                // The server allows kick-offs only on the match day.
                if (!mLiveticker.isKickoffAllowed()) {
                    DFBSnack.info(mRootView, R.string.livetickerKickoffNotAllowed);
                    break;
                }
                showOverlay(Constants.CALL_LIVETICKER_OVERLAY_START);
                break;

            case INTERRUPTED:
                setTickerState(mStateBeforeInterrupt);
                mTimer.start();
                break;

            case HALFTIME_1_STARTED:
            case HALFTIME_2_STARTED:
            case EXTRA_TIME_1_STARTED:
            case EXTRA_TIME_2_STARTED:
            case PENALTY_STARTED:
                // The labels manager turns the button into the whistle two minutes before the
                // section ends; before that it interrupts.
                if (!mLabelsManager.isEndButton()) {
                    showOverlay(Constants.CALL_LIVETICKER_OVERLAY_INTERRUPT);
                } else if (mTickerState == LivetickerState.EXTRA_TIME_1_STARTED
                        || (mTickerState == LivetickerState.HALFTIME_1_STARTED && mTimesManager.getNumberOfMatchSections() > 1)) {
                    // The half-time whistle needs no choice.
                    stopSection(getEndedState(mTickerState));
                } else {
                    showOverlay(getEndOverlay());
                }
                break;

            default:
                // Ended or aborted: nothing is left to change.
                break;
        }
    }

    /**
     * 2504 offers extra time and 2505 penalties after regular time; 2503 only ends the match.
     */
    private int getEndOverlay() {
        boolean regular = mTickerState == LivetickerState.HALFTIME_1_STARTED || mTickerState == LivetickerState.HALFTIME_2_STARTED;
        if (regular && mTimesManager.isExtraTime()) {
            return Constants.CALL_LIVETICKER_OVERLAY_END_SHOW_EXTRA;
        }
        if ((regular || mTickerState == LivetickerState.EXTRA_TIME_2_STARTED) && mTimesManager.isPenaltyShootout()) {
            return Constants.CALL_LIVETICKER_OVERLAY_END_SHOW_PENALTY;
        }
        return Constants.CALL_LIVETICKER_OVERLAY_END;
    }

    private void showOverlay(int overlayFragment) {
        Bundle extras = new Bundle();
        // The kick-off list counts back from now.
        extras.putLong("kickOff", System.currentTimeMillis());
        extras.putBoolean("matchReportAvailable", !TextUtils.isEmpty(mLiveticker.getMatchreportUrl()));
        extras.putBoolean("resultreportAvailable", isResultReportAvailable());

        LivetickerOverlayFragment overlay = (LivetickerOverlayFragment) LivetickerOverlayFragment.newInstance(overlayFragment, extras);
        overlay.setOnClickListener(this);
        mOverlay = overlay;
        mOverlayContainer.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.liveticker_overlay, overlay).commit();
    }

    private void hideOverlay() {
        if (mOverlay == null) {
            return;
        }
        // Cleared first, because the removed overlay calls onCanceled again from its onDestroy.
        Fragment overlay = mOverlay;
        mOverlay = null;
        mOverlayContainer.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().remove(overlay).commit();
    }

    private boolean isResultReportAvailable() {
        MatchDetailsVo details = mStorage.loadMatchDetails();
        if (details != null && TextUtils.equals(details.getId(), mMatchId)) {
            return details.isReportingResultAllowed();
        }
        MatchListParser parser = mStorage.loadMatchListParser();
        MatchVo match = (parser != null) ? parser.getMatch(mMatchId) : null;
        return match != null && match.isReportingResultAllowed();
    }

    /**
     * From the kick-off overlay: the given number of minutes ago the next section was kicked off.
     */
    @Override
    public void onTickerStarted(int overlayFragment, Integer minutesAgo) {
        hideOverlay();
        startSection(getNextKickoffState(mTickerState), (minutesAgo != null) ? minutesAgo * 60000L : 0L);
    }

    @Override
    public void onTickerStopped(int overlayFragment, LivetickerState state, Bundle extras) {
        hideOverlay();
        switch (state) {
            case INTERRUPTED:
                mStateBeforeInterrupt = mTickerState;
                setTickerState(LivetickerState.INTERRUPTED);
                mTimer.interrupt();
                break;

            case ABORTED:
                setTickerState(LivetickerState.ABORTED);
                mTimer.destroy();
                LivetickerEventsFragmentNew ticker = getTickerFragment();
                if (ticker != null) {
                    ticker.changeTickerState(LivetickerState.ABORTED, false, 0);
                }
                break;

            case DELETED:
                // As in the event dialog: the ticker goes with all its events, and so does its screen.
                ServiceManager.getInstance(mContext).deleteLiveticker(mLiveticker.getId());
                getActivity().finish();
                break;

            default:
                // ENDED, EXTRATIME or PENALTY after the final whistle.
                stopSection(state);
                if (extras != null && extras.getBoolean("sendMatchReport")) {
                    openMatchReport();
                } else if (extras != null && extras.getBoolean("sendResultReport")) {
                    openResultReport();
                }
                break;
        }
    }

    @Override
    public void onCanceled() {
        hideOverlay();
    }

    /**
     * Posts the kick-off; a delay above 0 also sends the minute the section has been running.
     */
    private void startSection(LivetickerState state, long delta) {
        setTickerState(state);
        setTime(getSectionStartMillis(state) + delta, state.shouldTimerRun());
        LivetickerEventsFragmentNew ticker = getTickerFragment();
        if (ticker != null) {
            ticker.changeTickerState(state, false, delta);
        }
    }

    /**
     * Posts the whistle of the running section, then shows the state that follows it. The clock
     * stands at the section's end and the minute moves to the first one of the next section.
     */
    private void stopSection(LivetickerState next) {
        LivetickerState ended = getEndedState(mTickerState);
        setTickerState(next);
        LivetickerEventsFragmentNew ticker = getTickerFragment();
        if (ticker != null) {
            ticker.changeTickerState(ended, false, 0);
            if (next != ended) {
                ticker.changeTickerState(next, true, 0);
            }
        }
        setTime(mTimesManager.getStateMillis(ended), false);
    }

    private LivetickerState getEndedState(LivetickerState running) {
        switch (running) {
            case HALFTIME_1_STARTED:
                return LivetickerState.HALFTIME_1_ENDED;
            case HALFTIME_2_STARTED:
                return LivetickerState.HALFTIME_2_ENDED;
            case EXTRA_TIME_1_STARTED:
                return LivetickerState.EXTRA_TIME_1_ENDED;
            case EXTRA_TIME_2_STARTED:
                return LivetickerState.EXTRA_TIME_2_ENDED;
            default:
                return LivetickerState.PENALTY_ENDED;
        }
    }

    /**
     * The section that follows a break, in the order the labels manager names its kick-off.
     */
    private LivetickerState getNextKickoffState(LivetickerState state) {
        switch (state) {
            case HALFTIME_1_ENDED:
                if (mTimesManager.getNumberOfMatchSections() > 1) {
                    return LivetickerState.HALFTIME_2_STARTED;
                }
                return mTimesManager.isExtraTime() ? LivetickerState.EXTRA_TIME_1_STARTED : LivetickerState.PENALTY_STARTED;
            case HALFTIME_2_ENDED:
            case EXTRATIME:
                return LivetickerState.EXTRA_TIME_1_STARTED;
            case EXTRA_TIME_1_ENDED:
                return LivetickerState.EXTRA_TIME_2_STARTED;
            case EXTRA_TIME_2_ENDED:
            case PENALTY:
                return LivetickerState.PENALTY_STARTED;
            default:
                return LivetickerState.HALFTIME_1_STARTED;
        }
    }

    /**
     * Elapsed match time at a section's kick-off, e.g. 5,400,000 for extra time after 90 minutes.
     */
    private long getSectionStartMillis(LivetickerState state) {
        switch (state) {
            case HALFTIME_2_STARTED:
                return mTimesManager.getSectionDurationMillis();
            case EXTRA_TIME_1_STARTED:
                return mTimesManager.getMatchDurationMillis();
            case EXTRA_TIME_2_STARTED:
                return mTimesManager.getMatchAndSectionExtraTimeDurationMillis();
            case PENALTY_STARTED:
                return mTimesManager.getMatchAndExtraTimeDurationMillis();
            default:
                return 0L;
        }
    }

    /**
     * Opens the ticker's match report page, which needs the login.
     */
    private void openMatchReport() {
        Bundle args = new Bundle();
        args.putString("menuItemAction", mLiveticker.getMatchreportUrl());
        args.putString("menuItemName", getString(R.string.eventNameMatchReport));
        args.putBoolean("menuItemActionAuth", true);
        DFBLibApiClient.getInstance().openFragment(NaviItemType.WEBVIEW, args);
    }

    /**
     * Opens the result report in liveticker mode, filled with the result the events add up to.
     */
    private void openResultReport() {
        mStorage.saveMatchResultData(createResultData());
        Bundle args = new Bundle();
        args.putString("matchId", mMatchId);
        args.putBoolean("liveticker", true);
        DFBLibApiClient.getInstance().openFragment(NaviItemType.RESULT_REPORT_DETAILS, args);
    }

    /**
     * Counts goals, first-half goals, cards and time penalties per team. A goal counts for the team
     * it is ticked for, an own goal for the other one.
     */
    private MatchResultData createResultData() {
        MatchResultVo home = new MatchResultVo(0, 0, null, null, null, null, null, 0, 0, 0, 0, null);
        MatchResultVo away = new MatchResultVo(0, 0, null, null, null, null, null, 0, 0, 0, 0, null);
        String homeId = mLiveticker.getHome().getId();
        for (LivetickerEventlistInterface event : loadEvents()) {
            Integer typeId = event.getEventTypeId();
            if (typeId == null || event.getTeamId() == null) {
                continue;
            }
            boolean isHome = event.getTeamId().equals(homeId);
            MatchResultVo result = (isHome != (typeId == EventTypes.ID_OWN_GOAL)) ? home : away;
            switch (typeId) {
                case EventTypes.ID_GOAL:
                case EventTypes.ID_PENALTY_GOAL:
                case EventTypes.ID_OWN_GOAL:
                    result.setGoals(result.getGoals() + 1);
                    if (event.getMatchSectionId() != null && event.getMatchSectionId() == MatchSections.ID_HALFTIME_1) {
                        result.setGoalsAtHalfTime(result.getGoalsAtHalfTime() + 1);
                    }
                    break;
                case EventTypes.ID_YELLOW_CARD:
                    result.setYellowCards(result.getYellowCards() + 1);
                    break;
                case EventTypes.ID_YELLOW_RED_CARD:
                    result.setYellowRedCards(result.getYellowRedCards() + 1);
                    break;
                case EventTypes.ID_RED_CARD:
                    result.setRedCards(result.getRedCards() + 1);
                    break;
                case EventTypes.ID_TIME_PENALTY:
                    result.setTimePenalty(result.getTimePenalty() + 1);
                    break;
                default:
                    break;
            }
        }
        return new MatchResultData(mMatchId, home, away);
    }

    @Override
    public void onTimerStarted(boolean interrupted) {
        // no op
    }

    @Override
    public void onTimerStopped() {
        // no op
    }

    @Override
    public void onTimerInterrupted() {
        // no op
    }

    @Override
    public void onTimerUpdate(long timeMillis) {
        mTimerText.setText(mTimer.getPastTimeReadable());
        updateMinute(timeMillis);
        mLabelsManager.checkStateButton(mTickerState, timeMillis);
    }

    @Override
    public void onUpdateStateButton(int labelRes, int iconRes) {
        mStateButton.setText(labelRes);
        mStateButton.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    /**
     * Returns the callback for the loading chain: permission check (9006), ticker by match (9006,
     * or 9017 when there is none yet, which creates it), then events (9007) and players (9008).
     *
     * @param isPermissionCheck Whether 9006 answers the permission check rather than a ticker load.
     * @return The fitting callback.
     */
    private ResultReceiver getLivetickerCallback(final boolean isPermissionCheck) {
        return new DfbnetResultReceiver(mContext, this) {
            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
                ServiceManager sm = ServiceManager.getInstance(mContext);
                switch (resultCode) {
                    case Constants.RESULT_LIVETICKER_OK:
                        if (isPermissionCheck) {
                            sm.retrieveLivetickerByMatch(getLivetickerCallback(false), mMatchId);
                        } else {
                            String livetickerId = mStorage.loadLiveticker().getId();
                            sm.retrieveLivetickerEvents(getLivetickerCallback(false), livetickerId);
                            sm.retrieveLivetickerPlayers(getLivetickerCallback(false), livetickerId);
                        }
                        break;
                    case Constants.RESULT_LIVETICKER_NOT_EXIST:
                        sm.createLiveticker(getLivetickerCallback(false), mMatchId);
                        break;
                    case Constants.RESULT_LIVETICKER_EVENTS_OK:
                    case Constants.RESULT_LIVETICKER_PLAYERS_OK:
                        refreshData();
                        break;
                    default:
                        // e.g. 13/14: person or club may not tick this match
                        String message = (resultData != null) ? resultData.getString("errorMessage") : null;
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onLoadFailed();
                            }
                        };
                        DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(mContext);
                        builder.setCancelable(false);
                        if (TextUtils.isEmpty(message)) {
                            builder.showError(R.string.errorCommonError, listener);
                        } else {
                            builder.showError(message, listener);
                        }
                        break;
                }
            }

            @Override
            protected void onDialogClose(int resultCode, Bundle resultData) {
                onLoadFailed();
            }
        };
    }

    /**
     * Offline or on errors, a ticker of this match that is still stored is shown, and new events
     * wait in the queue. Without one the screen closes.
     */
    private void onLoadFailed() {
        LivetickerVo stored = mStorage.loadLiveticker();
        if (stored != null && TextUtils.equals(stored.getMatchId(), mMatchId)) {
            refreshData();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Returns the callback for the match details, which the stage and the info page use.
     *
     * @return The fitting callback.
     */
    private ResultReceiver getMatchDetailsCallback() {
        return new DfbnetResultReceiver(mContext, this) {
            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
                if (resultCode != Constants.RESULT_OK)
                    new DFBAlertDialogBuilder(LivetickerHostFragment.this.mContext).showError(R.string.errorRequestMatchDetails);
            }

            @Override
            protected void onDialogClose(int resultCode, Bundle resultData) {
                // no op
            }
        };
    }

    /* (non-Javadoc)
     * @see de.galveno.egmmobil.lib.ui.helper.StageFragment#getData()
     */
    @Override
    protected MatchStageInfo getData() {
        return this.matchStageInfo;
    }

    /* (non-Javadoc)
     * @see de.galveno.egmmobil.lib.ui.helper.StageFragment#showHalftimeResult()
     */
    @Override
    protected boolean showHalftimeResult() {
        return (matchStageInfo != null && matchStageInfo.getGoalsAtHalfTimeHome() != null && matchStageInfo.getGoalsAtHalfTimeAway() != null);
    }

    public static class PagerAdapter extends SmartFragmentStatePagerAdapter<Fragment> {

        private String mMatchId;
        private FloatingActionButton mFab;

        public PagerAdapter(Context context, FragmentManager fm, String matchId, FloatingActionButton fab) {
            super(fm);
            this.mMatchId = matchId;
            this.mFab = fab;
            setPageTitles(context.getResources().getStringArray(R.array.livetickerTabs));
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            switch (position) {
                case PAGE_INFO:
                    f = MatchInfoFragmentNew.newInstance(mMatchId, true);
                    break;
                case PAGE_TICKER:
                    f = LivetickerEventsFragmentNew.newInstance(mMatchId);
                    break;
                case PAGE_EVENTS:
                    f = LivetickerEventListFragment.newInstance(mMatchId);
                    break;
                case PAGE_PLAYERS:
                    f = LivetickerPlayerListFragment.newInstance(mMatchId);
                    break;
                default:
                    return null;
            }
            // Only the player list takes the button, to add a player.
            ((SharedFabInterface) f).setFloatingActionButton(mFab);
            return f;
        }
    }
}
