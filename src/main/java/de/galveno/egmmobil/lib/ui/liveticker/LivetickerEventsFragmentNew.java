/*
 * Provides the screen for composing and posting liveticker entries for one match: the user picks
 * an event type from a grid, then a team, one or two players and a comment, or writes a standalone
 * comment when no section is running. The host drives it through changeTickerState and setMinute;
 * section changes post their own state events and switch between the event grid, a halftime
 * variant of the grid and the single-comment view. mEventState records the current input step:
 * changeEventState reveals the steps up to it and resetSelections clears that step and every later
 * one. Every posted entry carries the running sort position mEventPos, which grows in steps of 128
 * and is recomputed from storage whenever the observed events change. A storage observer also
 * refills the player lists, and new players are added through a dialog whose result posts to the
 * server.
 */
package de.galveno.egmmobil.lib.ui.liveticker;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.DFBLibRecyclerViewAdapter;
import de.galveno.egmmobil.lib.adapter.LivetickerEventAdapter;
import de.galveno.egmmobil.lib.adapter.PlayerListAdapterNew;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;
import de.galveno.egmmobil.lib.data.util.ObservableType;
import de.galveno.egmmobil.lib.interfaces.LivetickerEventlistInterface;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.EventTypes;
import de.galveno.egmmobil.lib.model.EventlistEvent;
import de.galveno.egmmobil.lib.model.LivetickerEventType;
import de.galveno.egmmobil.lib.model.LivetickerState;
import de.galveno.egmmobil.lib.model.LivetickerUpdateMinuteData;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.ScrollTabFragment;
import de.galveno.egmmobil.lib.ui.helper.StageFragment;
import de.galveno.egmmobil.lib.ui.liveticker.helper.LivetickerLabelsManager;
import de.galveno.egmmobil.lib.ui.views.TransProgressDialog;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBAnimationHelper;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerContainerVo;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerVo;
import de.galveno.egmmobil.lib.vo.LivetickerTeamVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LivetickerEventsFragmentNew extends ScrollTabFragment implements View.OnClickListener, DFBLibRecyclerViewAdapter.OnItemClickListener, PlayerEditDialogFragment.EditPlayerDialogListener, Observer
{
    /**
     * Puts the match id into the arguments under "matchId", the key that onCreate reads back.
     */
    public static Fragment newInstance(String matchId)
    {
        Fragment fragment = new LivetickerEventsFragmentNew();

        Bundle args = new Bundle();
        args.putString("matchId", matchId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Content ids accepted by setInterrupted: 0 shows the standalone comment view, 1 the normal
     * event grid and 2 the grid in halftime mode; any other value is treated like 1.
     */
    public static final int CONTENT_COMMENT_SINGLE = 0;
    public static final int CONTENT_EVENTS = 1;
    public static final int CONTENT_EVENTS_HALFTIME = 2;

    private Context mContext;

    /**
     * Host found by fragment tag in onCreate; it can be null, which collapseStage checks before
     * using it.
     */
    private LivetickerHostFragment mParent;

    private View mRootView;
    private TransProgressDialog mProgressDialog;
    private NestedScrollView mScrollView;
    private View mProgress;

    private View mCommentHint;
    private View mContent;
    private View mContentComment;
    private View mGroupEvents;
    private View mGroupTeam;
    private View mHintEvent;
    private View mHintTeam;
    private View mGroupComment;

    private TextView mHeaderTeamLabel;
    private ImageView mHeaderTeamIcon;
    private LinearLayout mGroupPlayer1;
    private TextView mHeaderPlayer1Label;
    private ImageView mHeaderPlayer1Icon;
    private LinearLayout mGroupPlayer2;
    private TextView mHeaderPlayer2Label;
    private ImageView mHeaderPlayer2Icon;
    private TextView mHeaderCommentLabel;
    private TextView mSubject;
    private Button mButtonCancel;
    private ImageView mHeaderCommentIcon;
    private TextView mBody;
    private Button mButtonSend;

    private RecyclerView mEventGrid;
    private LivetickerEventAdapter mGridAdapter;

    private LinearLayout mHomeTeamButton;
    private TextView mHomeTeamLabel;
    private ImageView mHomeTeamIcon;

    private LinearLayout mAwayTeamButton;
    private TextView mAwayTeamLabel;
    private ImageView mAwayTeamIcon;

    private RecyclerView mPlayer1List;
    private PlayerListAdapterNew mPlayer1Adapter;

    private RecyclerView mPlayer2List;
    private PlayerListAdapterNew mPlayer2Adapter;

    private Button mButtonCancelSingle;
    private TextView mSubjectSingle;
    private TextView mBodySingle;
    private Button mButtonSendSingle;

    /**
     * Last state passed to changeTickerState, starting at PREVIEW; sendEvent reads its section id,
     * its minute rules and whether the match is in a break.
     */
    private LivetickerState mTickerState = LivetickerState.PREVIEW;
    private String mMatchId;
    private LivetickerVo mLiveticker;
    private LivetickerTeamVo mHome;
    private LivetickerTeamVo mAway;
    /**
     * Fresh list copies rebuilt from storage; mSelectedPlayers points at one of these two list
     * objects, not at a copy of it.
     */
    private List<LivetickerPlayerVo> mPlayersHome;
    private List<LivetickerPlayerVo> mPlayersAway;
    private List<LivetickerPlayerVo> mSelectedPlayers;

    private PersistenceFacade mStorage;
    private DFBImageLoader mImageLoader;

    /**
     * setMinute moves the current minute into mLastMinute, so during a break an event can be dated
     * to the minute of the section that just ended.
     */
    private int mLastMinute;
    private int mCurrentMinute;

    // Status
    private int mEventState = 9;
    /**
     * The input steps 0 to 4 must stay in this order, because the fall-through switches in
     * resetSelections and changeEventState depend on it; 9 is the standalone comment mode, which
     * mEventState starts in.
     */
    private static final int STATE_EVENT = 0;
    private static final int STATE_TEAM = 1;
    private static final int STATE_PLAYER1 = 2;
    private static final int STATE_PLAYER2 = 3;
    private static final int STATE_COMMENT = 4;
    private static final int STATE_COMMENT_SINGLE = 9;

    /**
     * Choices of the composed event, each cleared by resetSelections from its own step onward.
     */
    private LivetickerEventType mSelectedEvent;
    private LivetickerTeamVo mSelectedTeam;
    private LivetickerPlayerVo mSelectedPlayer1;
    private LivetickerPlayerVo mSelectedPlayer2;

    /**
     * Gap between sort positions. mEventPos is the position given to the next posted entry; for
     * example, if the last stored entry sits at 384, the next one gets 512.
     */
    private int mEventPosStep = 128;
    private int mEventPos = 128;
    /**
     * Records which list's footer opened the add-player dialog: 0 none, 1 the first list, 2 the
     * second list; onCanceled and update read it and reset it to 0.
     */
    private int mAddPlayer = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // The host fragment is looked up by the tag the API client assigns to the liveticker
        // details page; a failed lookup leaves mParent null.
        mParent = (LivetickerHostFragment) getActivity().getFragmentManager().findFragmentByTag(DFBLibApiClient.getInstance().getFragmentTag(NaviItemType.LIVETICKER_DETAILS));

        Bundle arguments = getArguments();
        if (arguments != null)
        {
            // The current mMatchId is the default, so a missing key leaves it unchanged.
            mMatchId = arguments.getString("matchId", mMatchId);
        }

        mStorage = PersistenceFacadeFactory.getInstance(mContext);
        mImageLoader = DFBImageLoader.getInstance(mContext);

        // Not cancelable, so the user cannot dismiss it while a new player is being posted;
        // getCallback's receiver hides it again.
        mProgressDialog = new TransProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void onStart()
    {
        // Registration in onStart is paired with unregistration in onStop, so update only runs
        // while the fragment is started.
        mStorage.registerPersistenceObserver(this, ObservableType.LIVETICKER_EVENT_PLAYERS);
        mStorage.registerPersistenceObserver(this, ObservableType.LIVETICKER_EVENTS);

        super.onStart();
    }

    @Override
    public void onStop()
    {
        mStorage.unregisterPersistenceObserver(this, ObservableType.LIVETICKER_EVENT_PLAYERS);
        mStorage.unregisterPersistenceObserver(this, ObservableType.LIVETICKER_EVENTS);

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Layout inflaten
        mRootView = inflater.inflate(R.layout.liveticker_events_new, container, false);

        mScrollView = (NestedScrollView) mRootView.findViewById(R.id.scroller);

        // Ladeindikator
        mProgress = mRootView.findViewById(R.id.progress_indicator);

        // Hauptcontainer für Eingabeelemente
        mContent = mRootView.findViewById(R.id.ticker_content);

        // Container für Einzelkommentar
        mContentComment = mRootView.findViewById(R.id.content_comment);

        // Header
        TextView headerText = (TextView) mContentComment.findViewById(R.id.header_text);
        headerText.setText(R.string.livetickerTitleComment);

        // Header icon
        ImageView headerIcon = (ImageView) mContentComment.findViewById(R.id.header_icon);
        headerIcon.setImageResource(R.drawable.ic_title_comment);

        // Hinweistext
        mCommentHint = mContentComment.findViewById(R.id.hint);

        // The preview hint sits in the standalone comment view and can be closed through its close
        // icon.
        TextView hint = (TextView) mCommentHint.findViewById(R.id.hint_text);
        hint.setText(R.string.livetickerPreviewHint);

        ImageButton hintButton = (ImageButton) mCommentHint.findViewById(R.id.hint_close_icon);
        // The close icon is handled in onClick, where its id hides mCommentHint.
        hintButton.setOnClickListener(this);

        // Single cancel button
        mButtonCancelSingle = (Button) mContentComment.findViewById(R.id.button1);
        // Both comment areas use the ids button1 and button2, so onClick cannot tell them apart by
        // view and uses mEventState instead.
        mButtonCancelSingle.setOnClickListener(this);

        // Single ticker button
        mButtonSendSingle = (Button) mContentComment.findViewById(R.id.button2);
        mButtonSendSingle.setText(R.string.buttonTicker);
        mButtonSendSingle.setOnClickListener(this);

        // Single title
        mSubjectSingle = (TextView) mContentComment.findViewById(R.id.comment_subject);

        // Single text
        mBodySingle = (TextView) mContentComment.findViewById(R.id.comment_body);

        // The fields are not focusable, so a tap goes to onClick and opens the comment dialog
        // instead of starting inline editing.
        mSubjectSingle.setFocusable(false);
        mSubjectSingle.setOnClickListener(this);
        mBodySingle.setFocusable(false);
        mBodySingle.setOnClickListener(this);

        // Container für Event-Auswahl
        mGroupEvents = mContent.findViewById(R.id.group_events);

        // Header
        headerText = (TextView) mGroupEvents.findViewById(R.id.header_text);
        headerText.setText(R.string.livetickerTitleEvents);

        // Grid aufbauen
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 4);
        mLayoutManager.setAutoMeasureEnabled(true);

        // One cell for each entry of EventTypes.LIST; onItemClick reads the tapped type back
        // through getItem.
        mGridAdapter = new LivetickerEventAdapter(mContext, EventTypes.LIST);
        mGridAdapter.setOnItemClickListener(this);

        mEventGrid = (RecyclerView) mGroupEvents.findViewById(R.id.event_grid);
        // Fixed size lets the RecyclerView skip re-measuring itself when its items change.
        mEventGrid.setHasFixedSize(true);
        mEventGrid.setLayoutManager(mLayoutManager);
        mEventGrid.setAdapter(mGridAdapter);

        // Hinweistext
        mHintEvent = mGroupEvents.findViewById(R.id.hint);

        hint = (TextView) mHintEvent.findViewById(R.id.hint_text);
        hint.setText(R.string.livetickerHintEvent);

        // Container für Team-Auswahl
        mGroupTeam = mContent.findViewById(R.id.group_team);

        // Header
        mHeaderTeamLabel = (TextView) mGroupTeam.findViewById(R.id.header_text);

        // Header icon
        mHeaderTeamIcon = (ImageView) mGroupTeam.findViewById(R.id.header_icon);

        // Hinweistext
        mHintTeam = mGroupTeam.findViewById(R.id.hint);

        hint = (TextView) mHintTeam.findViewById(R.id.hint_text);
        hint.setText(R.string.livetickerHintTeam);

        // Auswahlbutton für Heimteam
        mHomeTeamButton = (LinearLayout) mGroupTeam.findViewById(R.id.team1);
        mHomeTeamLabel = (TextView) mGroupTeam.findViewById(R.id.team1_text);
        mHomeTeamIcon = (ImageView) mGroupTeam.findViewById(R.id.team1_icon);
        mHomeTeamButton.setOnClickListener(this);

        // Auswahlbutton für Gastteam
        mAwayTeamButton = (LinearLayout) mGroupTeam.findViewById(R.id.team2);

        mAwayTeamLabel = (TextView) mGroupTeam.findViewById(R.id.team2_text);
        mAwayTeamIcon = (ImageView) mGroupTeam.findViewById(R.id.team2_icon);
        mAwayTeamButton.setOnClickListener(this);

        // Container für Spieler-Auswahl
        mGroupPlayer1 = (LinearLayout) mContent.findViewById(R.id.group_player1);

        // Header
        mHeaderPlayer1Label = (TextView) mGroupPlayer1.findViewById(R.id.header_text);

        // Header icon
        mHeaderPlayer1Icon = (ImageView) mGroupPlayer1.findViewById(R.id.header_icon);

        // Liste mit Spieler-Vorauswahl
        mPlayer1Adapter = new PlayerListAdapterNew(mContext, 2);
        // Both player lists report taps to this fragment; onItemClick tells them apart by the id
        // of the parent RecyclerView.
        mPlayer1Adapter.setOnItemClickListener(this);

        mPlayer1List = (RecyclerView) mGroupPlayer1.findViewById(R.id.player1_list);
        mPlayer1List.setHasFixedSize(true);
        mPlayer1List.setAdapter(mPlayer1Adapter);

        // Each RecyclerView needs its own LayoutManager, because one manager instance cannot be
        // attached to two lists.
        LinearLayoutManager mLayoutManagerList = new LinearLayoutManager(getActivity());
        mLayoutManagerList.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManagerList.setAutoMeasureEnabled(true);

        mPlayer1List.setLayoutManager(mLayoutManagerList);

        // Container für Spieler-Nachauswahl
        mGroupPlayer2 = (LinearLayout) mContent.findViewById(R.id.group_player2);

        // Header
        mHeaderPlayer2Label = mGroupPlayer2.findViewById(R.id.header_text);

        // Header icon
        mHeaderPlayer2Icon = (ImageView) mGroupPlayer2.findViewById(R.id.header_icon);

        // Liste mit Spieler-Nachauswahl
        mPlayer2Adapter = new PlayerListAdapterNew(mContext, 2);
        // The second list is filled only in playerHomeSelected and update, never in teamSelected.
        mPlayer2Adapter.setOnItemClickListener(this);

        mPlayer2List = mGroupPlayer2.findViewById(R.id.player2_list);
        mPlayer2List.setHasFixedSize(true);
        mPlayer2List.setAdapter(mPlayer2Adapter);

        LinearLayoutManager mLayoutManagerList2 = new LinearLayoutManager(getActivity());
        mLayoutManagerList2.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManagerList2.setAutoMeasureEnabled(true);

        mPlayer2List.setLayoutManager(mLayoutManagerList2);

        // Container für Kommentar
        mGroupComment = mContent.findViewById(R.id.group_comment);

        // Header
        mHeaderCommentLabel = mGroupComment.findViewById(R.id.header_text);
        // The comment header of the composed event is fixed; the other step headers are set from
        // the chosen event type in changeEventState.
        mHeaderCommentLabel.setText(R.string.livetickerTitleComment);

        // Header icon
        mHeaderCommentIcon = (ImageView) mGroupComment.findViewById(R.id.header_icon);
        mHeaderCommentIcon.setImageResource(R.drawable.ic_title_comment);

        // Textfeld für Titel
        mSubject = (TextView) mGroupComment.findViewById(R.id.comment_subject);

        // Textfeld für Kommentar
        mBody = (TextView) mGroupComment.findViewById(R.id.comment_body);

        mSubject.setFocusable(false);
        mSubject.setOnClickListener(this);
        mBody.setFocusable(false);
        mBody.setOnClickListener(this);

        // Cancel button
        mButtonCancel = (Button) mGroupComment.findViewById(R.id.button1);
        mButtonCancel.setOnClickListener(this);

        // Ticker button
        mButtonSend = (Button) mGroupComment.findViewById(R.id.button2);
        // Tapping this button calls sendEvent, which posts the composed event.
        mButtonSend.setText(R.string.buttonTicker);
        mButtonSend.setOnClickListener(this);

        return mRootView;
    }

    // Angezeigte Minute setzen
    public void setMinute(int aMinute)
    {
        // For example, setMinute(45) followed by setMinute(46) leaves mLastMinute 45 and
        // mCurrentMinute 46.
        mLastMinute = mCurrentMinute;
        mCurrentMinute = aMinute;
    }

    // Letzte Minute direkt setzen
    public void setLastMinute(int aMinute)
    {
        // Overwrites the previous minute without touching the current one, for callers that know
        // the last minute directly.
        mLastMinute = aMinute;
    }

    public void setInterrupted(int mContentId)
    {
        // Switches which container is visible and puts the grid into normal or halftime mode.
        switch (mContentId)
        {
            case CONTENT_COMMENT_SINGLE: // Single comment
                // No reset is done here, so text already typed into the standalone comment is
                // kept.
                mGridAdapter.setStateHalftime(false);
                changeEventState(STATE_COMMENT_SINGLE);
                break;

            case CONTENT_EVENTS_HALFTIME: // Half time events
                mContentComment.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);

                mGridAdapter.setStateHalftime(true);
                // STATE_EVENT has no case in changeEventState and only sets mEventState to 0, so
                // the following resetSelections starts at STATE_EVENT and clears every step.
                changeEventState(STATE_EVENT);

                resetSelections();
                break;

            default: // Normal events
                mContentComment.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);

                mGridAdapter.setStateHalftime(false);

                changeEventState(STATE_EVENT);
                resetSelections();
                break;
        }
    }

    /**
     * Applies a new section state. Unless drawOnly is set, section changes are posted as entries;
     * drawOnly only redraws, for example when a known state is restored. delta is passed on only
     * for started states and yields minute update data when it is positive.
     */
    public void changeTickerState(LivetickerState aState, boolean drawOnly, long delta)
    {
        // Set only when aState is STOPPED, and then only if the running state has a matching end
        // state.
        LivetickerState mStateEvent = null;
        int contentId = CONTENT_COMMENT_SINGLE;

        if (aState == LivetickerState.STOPPED)
        {
            // Map the running section to its end state
            switch (mTickerState)
            {
                case HALFTIME_1_STARTED:
                    mStateEvent = LivetickerState.HALFTIME_1_ENDED;
                    contentId = CONTENT_EVENTS_HALFTIME;

                    break;

                case HALFTIME_2_STARTED:
                    mStateEvent = LivetickerState.HALFTIME_2_ENDED;
                    contentId = CONTENT_COMMENT_SINGLE;

                    break;

                case EXTRA_TIME_1_STARTED:
                    mStateEvent = LivetickerState.EXTRA_TIME_1_ENDED;
                    contentId = CONTENT_EVENTS_HALFTIME;

                    break;

                case EXTRA_TIME_2_STARTED:
                    mStateEvent = LivetickerState.EXTRA_TIME_2_ENDED;
                    contentId = CONTENT_COMMENT_SINGLE;

                    break;

                case PENALTY_STARTED:
                    mStateEvent = LivetickerState.PENALTY_ENDED;
                    contentId = CONTENT_COMMENT_SINGLE;

                    break;

                default:
                    break;
            }

            // Called again by the second switch, whose STOPPED case repeats this content choice
            // through contentId.
            setInterrupted(contentId);
        }

        switch (aState)
        {
            case HALFTIME_1_STARTED:
            case HALFTIME_2_STARTED:
            case EXTRA_TIME_1_STARTED:
            case EXTRA_TIME_2_STARTED:
            case PENALTY_STARTED:
                if (!drawOnly)
                {
                    // For a started state mStateEvent is still null, because it is set only when
                    // aState is STOPPED, so the started state itself is posted together with the
                    // delta.
                    sendState(mStateEvent==null ? aState : mStateEvent, delta);
                }

                // The sort position advances even in drawOnly mode, so the next entry sorts after
                // the section change.
                mEventPos += mEventPosStep;

                mCommentHint.setVisibility(View.GONE);
                setInterrupted(CONTENT_EVENTS);
                break;

            case HALFTIME_1_ENDED:
            case HALFTIME_2_ENDED:
            case EXTRA_TIME_1_ENDED:
            case EXTRA_TIME_2_ENDED:
            case PENALTY_ENDED:
            case STOPPED:
                if (!drawOnly)
                {
                    if (mStateEvent==null)
                    {
                        mStateEvent = aState;
                    }

                    // End states whose event type id is EventTypes.ID_NONE are not posted, but the
                    // screen still switches.
                    if (mStateEvent.getEventTypeId() != EventTypes.ID_NONE)
                    {
                        sendState(mStateEvent);
                    }
                }

                mEventPos += mEventPosStep;

                mCommentHint.setVisibility(View.GONE);
                // The end of the first half or of the first extra-time period opens the halftime
                // grid; otherwise contentId applies, which is the single comment view unless a
                // STOPPED mapping chose the halftime grid, as after EXTRA_TIME_1_STARTED.
                setInterrupted(
                        (aState == LivetickerState.HALFTIME_1_ENDED || aState==LivetickerState.EXTRA_TIME_1_ENDED) ? CONTENT_EVENTS_HALFTIME : contentId
                );
                break;

            // A finished or aborted match posts nothing and leaves the sort position unchanged;
            // only the single comment view remains.
            case ABORTED:
            case ENDED:
                mCommentHint.setVisibility(View.GONE);

                setInterrupted(CONTENT_COMMENT_SINGLE);
                break;

            default:
                // Any other state, such as the initial PREVIEW, hides the event content.
                mContent.setVisibility(View.GONE);

                break;
        }

        // Stored last, so the STOPPED mapping above still sees the state that was running before
        // this call.
        mTickerState = aState;
    }

    private void sendState(LivetickerState aState)
    {
        // A delta of 0 means no minute update data is attached.
        sendState(aState, 0);
    }

    private void sendState(LivetickerState aState, long delta)
    {
        LivetickerLabelsManager eventLabel = LivetickerLabelsManager.getInstance();

        // The entry takes the state's section id and the current sort position; callers advance
        // mEventPos afterwards.
        LivetickerEventVo mEvent = new LivetickerEventVo();
        mEvent.setMatchSectionId(aState.getMatchSectionId());
        mEvent.setSortPos(mEventPos);
        mEvent.setMinute(mCurrentMinute);

        // Do we have a state with a custom kickoff minute?
        if (aState.isCustomKickoffMinute())
        {
            // States with their own kickoff minute override the current minute.
            mEvent.setMinute(aState.getCustomKickoffMinute());
        }

        mEvent.setEventTypeId(aState.getEventTypeId());
        // The title is the localized label that the labels manager maps to this state.
        mEvent.setTitle(getString(eventLabel.getStateLabelResId(aState)));

        LivetickerUpdateMinuteData data = null;
        // With a positive delta, the liveticker id, the section and the delta are sent as well;
        // this and the post below need mLiveticker, which is loaded in onDataSetChanged.
        if (delta > 0)
        {
            data = new LivetickerUpdateMinuteData(mLiveticker.getId(), aState.getMatchSectionId(), delta);
        }

        ServiceManager.getInstance(mContext).postLivetickerEvent(mLiveticker.getId(), mEvent, data);
    }

    private void scrollToTop()
    {
        // Passing false expands the host stage before scrolling up.
        collapseStage(false, null);
        // Posted so that the scroll runs after the layout pass caused by visibility changes made
        // just before.
        mScrollView.post(new Runnable()
        {
            public void run()
            {
                mScrollView.smoothScrollTo(0, 0);
            }
        });
    }

    private void scrollTo(final View aView)
    {
        // Passing true collapses the host stage so that more of the target is visible.
        collapseStage(true, null);
        mScrollView.post(new Runnable()
        {
            public void run()
            {
                // The target's top is read inside the posted runnable, after groups shown or
                // hidden just before have been laid out again.
                int mToY = aView.getTop();
                int mFromY = mScrollView.getScrollY();

                DFBAnimationHelper.setScrollPositionAnimated(mScrollView, 1, mFromY, mToY);
            }
        });
    }

    // Each state falls through to also reset all following steps
    private void resetSelections()
    {
        // Starts at the current step, so callers first call changeEventState and then this. The
        // step just entered is the first one cleared, while choices from earlier steps survive;
        // for example, after a team tap moves to STATE_PLAYER1, the team stays and both players
        // and the comment text are cleared.
        switch(mEventState)
        {
            case STATE_COMMENT_SINGLE:
                mSubjectSingle.setText("");
                mBodySingle.setText("");

            case STATE_EVENT:
                mSelectedEvent = null;
                // -1 removes the highlight from the grid.
                mGridAdapter.setPreselectedPosition(-1);
                mHintEvent.setVisibility(View.VISIBLE);

                mGroupTeam.setVisibility(View.GONE);
                mHeaderTeamLabel.setText(R.string.ltEventTitleTeam);
                mHeaderTeamIcon.setImageResource(R.drawable.ic_title_team);

            case STATE_TEAM:
                mSelectedTeam = null;
                mHomeTeamButton.setSelected(false);
                mHomeTeamLabel.setSelected(false);
                mAwayTeamButton.setSelected(false);
                mAwayTeamLabel.setSelected(false);
                mHintTeam.setVisibility(View.VISIBLE);

                mGroupPlayer1.setVisibility(View.GONE);
                mHeaderPlayer1Label.setText(R.string.ltEventPlayerTitle);
                mHeaderPlayer1Icon.setImageResource(R.drawable.ic_title_player);

                // The comment group is hidden only when resetting from the team step or earlier;
                // later steps keep it visible.
                mGroupComment.setVisibility(View.GONE);

            case STATE_PLAYER1:
                mSelectedPlayer1 = null;
                mGroupPlayer2.setVisibility(View.GONE);
                mHeaderPlayer2Label.setText(R.string.ltEventPlayerTitle);
                mHeaderPlayer2Icon.setImageResource(R.drawable.ic_title_player);

            case STATE_PLAYER2:
                mSelectedPlayer2 = null;

            case STATE_COMMENT:
                mSubject.setText("");
                mBody.setText("");
                break;
        }
    }

    // Each state falls through to also show all preceding steps
    public void changeEventState(int aState)
    {
        // Requires mSelectedEvent for steps 1 to 4. Starting at the given step, it falls through
        // to the earlier steps: for example, STATE_COMMENT evaluates the second player group, then
        // the first player group, then the team group.
        switch (aState)
        {
            case STATE_PLAYER2:
            case STATE_COMMENT:
                // The second player group appears only for two-player events after a first player
                // has been chosen.
                if (mSelectedEvent.isPlayer2Related() && mSelectedPlayer1 != null)
                {
                    mGroupPlayer2.setVisibility(View.VISIBLE);
                    // Step headers are format strings filled with the event's label, for example a
                    // title that names the event type.
                    mHeaderPlayer2Label.setText(getString(mSelectedEvent.getPlayer2Title(), getString(mSelectedEvent.getLabel())));
                    mHeaderPlayer2Icon.setImageResource(mSelectedEvent.getPlayer2Icon());
                }
                else
                {
                    mGroupPlayer2.setVisibility(View.GONE);
                }

            case STATE_PLAYER1:
                // The comment group is visible from the first player step onward, and the team
                // hint is gone once a team step has passed.
                mGroupComment.setVisibility(View.VISIBLE);
                mHintTeam.setVisibility(View.GONE);

                if (mSelectedEvent.isPlayer1Related())
                {
                    mGroupPlayer1.setVisibility(View.VISIBLE);
                    mHeaderPlayer1Label.setText(getString(mSelectedEvent.getPlayer1Title(), getString(mSelectedEvent.getLabel())));
                    mHeaderPlayer1Icon.setImageResource(mSelectedEvent.getPlayer1Icon());
                }
                else
                {
                    mGroupPlayer1.setVisibility(View.GONE);
                }

            case STATE_TEAM:
                mHintEvent.setVisibility(View.GONE);

                if (mSelectedEvent.isTeamRelated())
                {
                    mGroupTeam.setVisibility(View.VISIBLE);
                    mHeaderTeamLabel.setText(getString(mSelectedEvent.getTeamTitle(), getString(mSelectedEvent.getLabel())));
                    mHeaderTeamIcon.setImageResource(mSelectedEvent.getTeamIcon());
                }
                else
                {
                    mGroupTeam.setVisibility(View.GONE);
                }
                break;

            case STATE_COMMENT_SINGLE:
                // Swaps the whole input area for the standalone comment container.
                mContent.setVisibility(View.GONE);
                mContentComment.setVisibility(View.VISIBLE);
                break;
        }
        // Read by resetSelections, onClick, initCommentDialog and sendEvent to decide which fields
        // and steps apply.
        mEventState = aState;
    }

    @Override
    public void onDataSetChanged()
    {
        // A data reload always returns to the standalone comment view with all inputs cleared.
        mProgress.setVisibility(View.GONE);
        changeEventState(STATE_COMMENT_SINGLE);
        resetSelections();

        mLiveticker = mStorage.loadLiveticker();
        LivetickerPlayerContainerVo mPlayerContainer = mStorage.loadLivetickerPlayers();
        if (mPlayerContainer != null)
        {
            // Copied into new lists, because mSelectedPlayers and the adapters work on these
            // objects.
            mPlayersHome = new ArrayList<LivetickerPlayerVo>(mPlayerContainer.getHome());
            mPlayersAway = new ArrayList<LivetickerPlayerVo>(mPlayerContainer.getAway());
        }

        // Must run after mLiveticker is loaded, because getEventSortPosition returns the base step
        // of 128 while it is null.
        mEventPos = getEventSortPosition();

        if (mLiveticker != null)
        {
            // Team labels and logos are set only when a liveticker is stored.
            mHome = mLiveticker.getHome();
            mAway = mLiveticker.getAway();

            // Setup team labels
            mHomeTeamLabel.setText(mHome.getName());
            mAwayTeamLabel.setText(mAway.getName());

            // Club icons
            mImageLoader.setClubLogo(mHome.getLogoUrl(), mHomeTeamIcon, mHome.isLogoAvailable());
            mImageLoader.setClubLogo(mAway.getLogoUrl(), mAwayTeamIcon, mAway.isLogoAvailable());
        }
    }

    @Override
    public void onDataSetInvalidated()
    {
        // Keeps the data already shown and only hides the loading indicator.
        mProgress.setVisibility(View.GONE);
    }

    private boolean isEventSelected()
    {
        // A standalone comment needs no event type.
        if (mEventState == STATE_COMMENT_SINGLE)
        {
            return true;
        }

        if (mSelectedEvent == null)
        {
            // Scrolls to the grid so that the error appears next to the missing choice.
            scrollToTop();
            DFBSnack.error(mRootView, R.string.errorNoEventSelected);

            return false;
        }

        return true;
    }

    @Override
    public void onClick(View aView)
    {
        int id = aView.getId();

        // Both comment areas share the ids button1 and button2; mEventState decides which fields
        // are used.
        if (id == R.id.button2)
        {
            sendEvent();
        }
        else if (id == R.id.button1)
        {
            // Cancel in the standalone view keeps the view and clears its fields; otherwise the
            // view returns to the grid step, so the reset clears every step.
            if (mEventState == STATE_COMMENT_SINGLE)
            {
                scrollToTop();
            }
            else
            {
                changeEventState(STATE_EVENT);
                scrollToTop();
            }
            resetSelections();
        }
        else if (id == R.id.team1)
        {
            teamSelected(true);
        }
        else if (id == R.id.team2)
        {
            teamSelected(false);
        }
        else if (id == R.id.hint_close_icon)
        {
            mCommentHint.setVisibility(View.GONE);
        }
        else if (id == R.id.comment_subject || id == R.id.comment_body)
        {
            // Focus is dropped before the dialog opens, so the tapped field is not left marked as
            // active.
            aView.clearFocus();
            initCommentDialog(aView);
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, int viewType)
    {
        // Event grid
        if (parent.getId() == R.id.event_grid)
        {
            // The tapped event type becomes the base for every later step.
            mSelectedEvent = mGridAdapter.getItem(position);

            // Team events continue to the team step; all other events go straight to the comment
            // step.
            if (mSelectedEvent.isTeamRelated())
            {
                changeEventState(STATE_TEAM);
                resetSelections();
                scrollTo(mGroupTeam);
            }
            else
            {
                changeEventState(STATE_COMMENT);
                resetSelections();
                scrollTo(mGroupComment);
            }

            // Highlights the tapped cell; the resets above start past STATE_EVENT and never clear
            // the grid highlight.
            mGridAdapter.setPreselectedPosition(position);
        }
        else
        {
            // The flag only tells whether the first list was tapped; a tap in the second list
            // gives false, whichever team is shown there.
            boolean isHome = parent.getId() == R.id.player1_list;

            playerSelected(isHome, view, position, viewType);
        }
    }

    private void initCommentDialog(View view)
    {
        DFBAlertDialogBuilder mBuilder = new DFBAlertDialogBuilder(getActivity());
        final View mDialogView = View.inflate(getActivity(), R.layout.liveticker_comment, null);
        final EditText commentTitle = (EditText) mDialogView.findViewById(R.id.comment_subject);
        final EditText commentBody = (EditText) mDialogView.findViewById(R.id.comment_body);

        // The dialog is prefilled from the field pair of the current mode, so editing continues
        // from the text already entered.
        if (mEventState == STATE_COMMENT_SINGLE)
        {
            commentTitle.setText(mSubjectSingle.getText().toString());
            commentBody.setText(mBodySingle.getText().toString());
        }
        else
        {
            commentTitle.setText(mSubject.getText().toString());
            commentBody.setText(mBody.getText().toString());
        }

        mBuilder
                .setCustomView(mDialogView)
                .setTitle(R.string.eventLabelComment)
                .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface aDialog, int aIdx) {
                        // OK writes back to the pair chosen by the mode at the time of the tap;
                        // Cancel discards the dialog text.
                        if (mEventState == STATE_COMMENT_SINGLE)
                        {
                            mSubjectSingle.setText(commentTitle.getText().toString());
                            mBodySingle.setText(commentBody.getText().toString());
                        }
                        else
                        {
                            mSubject.setText(commentTitle.getText().toString());
                            mBody.setText(commentBody.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.buttonCancel, null)
                .setSoftKeyboardSupport(getActivity())
                .show();

        // Focuses the dialog field that matches the tapped field.
        if (view.getId() == R.id.comment_subject)
        {
            commentTitle.requestFocus();
        }
        else
        {
            commentBody.requestFocus();
        }
    }

    private void sendEvent()
    {
        // During the break after the first half or after the first extra-time period, entries are
        // placed by the break rules below.
        boolean isEdit = mTickerState == LivetickerState.HALFTIME_1_ENDED || mTickerState == LivetickerState.EXTRA_TIME_1_ENDED;
        // During such a break, event types not enabled for halftime are dropped without a message.
        if (!isEventSelected() || (isEdit && !mSelectedEvent.isHalftimeEnabled()))
        {
            return;
        }

        LivetickerEventVo mEvent = new LivetickerEventVo();

        // Defaults
        if (isEdit) // Event during the break
        {
            if (mSelectedEvent.isHalftimeHasMinute())
            {
                // Break entries get a minute only when the event type asks for one; first-section
                // entries use the last minute of the section that ended.
                mEvent.setMinute(mSelectedEvent.isHalftimeInFirstSection() ? mLastMinute : mCurrentMinute);
            }

            int secId = mTickerState.getMatchSectionId();
            // Entries kept in the ending section use its section id; the others get the literal 3
            // after HALFTIME_1_ENDED and 5 after EXTRA_TIME_1_ENDED.
            mEvent.setMatchSectionId(!mSelectedEvent.isHalftimeInFirstSection() ? (mTickerState == LivetickerState.HALFTIME_1_ENDED ? 3 : 5) : secId);
        }
        else // regular event
        {
            // A regular entry takes the current minute, then a fixed minute if the state has one;
            // the invalid-minute check comes last, so a null minute overrides both.
            mEvent.setMinute(mCurrentMinute);

            if (mTickerState.isFixedEventMinute())
            {
                mEvent.setMinute(mTickerState.getFixedEventMinute());
            }

            if (!mTickerState.isEventMinuteValid())
            {
                mEvent.setMinute(null);
            }

            mEvent.setMatchSectionId(mTickerState.getMatchSectionId());
        }

        // Every entry, whatever its kind, uses the shared sort position.
        mEvent.setSortPos(mEventPos);

        if (mEventState == STATE_COMMENT_SINGLE)
        {
            // At least one of title and body must contain more than whitespace; for example, a
            // title of "  " with an empty body is rejected.
            if (TextUtils.isEmpty(mSubjectSingle.getText().toString().trim())
                    && TextUtils.isEmpty(mBodySingle.getText().toString().trim()))
            {
                scrollTo(mContentComment);
                DFBSnack.error(mRootView, R.string.errorNoCommentTitle);

                return;
            }

            mEvent.setEventTypeId(EventTypes.ID_COMMENT);
            mEvent.setTitle(mSubjectSingle.getText().toString().trim());
            mEvent.setComment(mBodySingle.getText().toString().trim());

            // A standalone comment is posted with the comment event type and no team or player.
            ServiceManager.getInstance(mContext).postLivetickerEvent(mLiveticker.getId(), mEvent);
        }
        else
        {
            if (TextUtils.isEmpty(mSubject.getText().toString().trim())
                    && TextUtils.isEmpty(mBody.getText().toString().trim()))
            {
                scrollTo(mGroupComment);
                DFBSnack.error(mRootView, R.string.errorNoCommentTitle);

                return;
            }

            // The title and body are trimmed; the event type comes from the grid choice.
            mEvent.setEventTypeId(mSelectedEvent.getId());
            mEvent.setTitle(mSubject.getText().toString().trim());
            mEvent.setComment(mBody.getText().toString().trim());

            if (mSelectedEvent.isTeamRelated())
            {
                // A team event without a chosen team is not posted, and the screen scrolls to the
                // team step.
                if (mSelectedTeam == null)
                {
                    scrollTo(mGroupTeam);
                    DFBSnack.error(mRootView, R.string.errorNoTeamSelected);

                    return;
                }

                mEvent.setTeamId(mSelectedTeam.getId());
            }

            // The first player is sent for one-player events once chosen, and for two-player
            // events only when both players are chosen; a two-player event with only one player is
            // sent without player ids.
            if ((!mSelectedEvent.isPlayer2Related() && mSelectedEvent.isPlayer1Related() && mSelectedPlayer1 != null)
                    || (mSelectedEvent.isPlayer2Related() && mSelectedPlayer1 != null && mSelectedPlayer2 != null))
            {
                mEvent.setPlayer1Id(mSelectedPlayer1.getId());
            }

            if (mSelectedEvent.isPlayer2Related() && mSelectedPlayer1 != null && mSelectedPlayer2 != null)
            {
                mEvent.setPlayer2Id(mSelectedPlayer2.getId());
            }

            ServiceManager.getInstance(mContext).postLivetickerEvent(mLiveticker.getId(), mEvent);

            // After a composed event the grid step is shown again; the standalone view stays as it
            // is.
            changeEventState(STATE_EVENT);
            scrollToTop();
        }

        // Reached only after a post, so rejected input neither uses up a sort position nor clears
        // the fields.
        mEventPos += mEventPosStep;
        resetSelections();
    }

    // Called when team selected
    private void teamSelected(boolean home)
    {
        if (!isEventSelected())
        {
            return;
        }

        // Both branches clear the red and green marks in both lists, so marks from a previous team
        // do not carry over.
        if (home)
        {
            mPlayer1Adapter.setRedMode(-1);
            mPlayer1Adapter.setGreenMode(-1);
            mPlayer2Adapter.setRedMode(-1);
            mPlayer2Adapter.setGreenMode(-1);

            mSelectedTeam = mHome;
            // Keeps a reference to the team's list object; update compares the team by identity to
            // find it again.
            mSelectedPlayers = mPlayersHome;
        }
        else
        {
            mPlayer1Adapter.setRedMode(-1);
            mPlayer1Adapter.setGreenMode(-1);
            mPlayer2Adapter.setRedMode(-1);
            mPlayer2Adapter.setGreenMode(-1);

            mSelectedTeam = mAway;
            mSelectedPlayers = mPlayersAway;
        }

        mHomeTeamButton.setSelected(home);
        mHomeTeamLabel.setSelected(home);
        mAwayTeamButton.setSelected(!home);
        mAwayTeamLabel.setSelected(!home);

        // The first list is filled here; the second list is filled only after a first player is
        // chosen.
        mPlayer1Adapter.setClubId(mSelectedTeam.getClubId());
        mPlayer1Adapter.setItems(mSelectedPlayers);
        mPlayer1Adapter.notifyUpdate();
        mPlayer1List.requestLayout();

        // Events without players skip straight to the comment step.
        if (mSelectedEvent.isPlayer1Related())
        {
            changeEventState(STATE_PLAYER1);
            resetSelections();
            scrollTo(mGroupPlayer1);
        }
        else
        {
            changeEventState(STATE_COMMENT);
            resetSelections();
            scrollTo(mGroupComment);
        }

        // Automatically select title template
        if (mSelectedEvent.getTitleText(false) != 0)
        {
            mSubject.setText(getString(mSelectedEvent.getTitleText(false), getName(mSelectedTeam)));
        }
    }

    private void playerSelected(boolean home, View view, int position, int viewType)
    {
        if (!isEventSelected())
        {
            return;
        }

        // Add new player
        if (viewType == DFBLibRecyclerViewAdapter.TYPE_ROW_FOOT)
        {
            // The footer row adds a player; the flag records which list opened the dialog, so
            // onCanceled and update can scroll back to it.
            mAddPlayer = home ? 1 : 2;

            openNewPlayerDialog();
        }
        else
        {
            // Player list selection
            if (home)
            {
                playerHomeSelected(view, position);
            }
            else
            {
                playerAwaySelected(view, position);
            }
        }
    }

    // Called when player was selected
    private void playerHomeSelected(View v, int position)
    {
        // Mark dual selection
        if (mSelectedEvent.isPlayer2Related())
        {
            // Two-player events mark the first choice in red and clear the second list's green
            // mark; one-player events mark the choice in green.
            mPlayer1Adapter.setRedMode(position);
            mPlayer2Adapter.setGreenMode(-1);
        }
        else
        {
            mPlayer1Adapter.setGreenMode(position);
        }

        // Position 0 is treated as no player and clears the choice.
        if (position > 0)
        {
            mSelectedPlayer1 = mPlayer1Adapter.getItem(position);
        }
        else
        {
            // Deselect player on 0
            mSelectedPlayer1 = null;
        }

        if (mSelectedEvent.isPlayer2Related() && mSelectedPlayer1 != null && mSelectedPlayers != null)
        {
            // Show player selection list
            mPlayer2Adapter.setClubId(mSelectedTeam.getClubId());
            mPlayer2Adapter.setItems(mSelectedPlayers);
            mPlayer2Adapter.removeItem(mPlayer2Adapter.getItemIndexForAdapterPosition(position));
            mPlayer2Adapter.notifyUpdate();
            mPlayer2List.requestLayout();

            changeEventState(STATE_PLAYER2);
            // Resets from STATE_PLAYER2, which clears any earlier second player and the comment
            // text but keeps the first player.
            resetSelections();
            scrollTo(mGroupPlayer2);
        }
        else
        {
            changeEventState(STATE_COMMENT);
            resetSelections();
            scrollTo(mGroupComment);
        }

        // TODO: reduce boolean logic

        // Automatically select title template
        if (mSelectedEvent.isPlayer2Related() && mSelectedPlayer1 != null && mSelectedPlayer2 != null)
        {
            if (mSelectedEvent.getTitleText(true) != 0)
            {
                mSubject.setText(getString(mSelectedEvent.getTitleText(true), getName(mSelectedPlayer2, true), getName(mSelectedPlayer1, true)));
            }
        }
        else if (!mSelectedEvent.isPlayer2Related() && mSelectedEvent.isPlayer1Related() && mSelectedPlayer1 != null)
        {
            if (mSelectedEvent.getTitleText(true) != 0)
            {
                mSubject.setText(getString(mSelectedEvent.getTitleText(true), getName(mSelectedPlayer1, true)));
            }
        }
        else
        {
            mSubject.setText(getString(mSelectedEvent.getTitleText(false), getName(mSelectedTeam)));
        }
    }

    // Called when player 2 was selected
    private void playerAwaySelected(View v, int position)
    {
        // Mark selection
        mPlayer2Adapter.setGreenMode(position);

        if (position > 0)
        {
            mSelectedPlayer2 = mPlayer2Adapter.getItem(position);
        }
        else
        {
            // Deselect player on 0
            mSelectedPlayer2 = null;
        }

        // Resetting from STATE_COMMENT clears only the comment text, so both player choices
        // survive.
        changeEventState(STATE_COMMENT);
        resetSelections();
        scrollTo(mGroupComment);

        // Automatically select title template
        if (mSelectedPlayer1 != null && mSelectedPlayer2 != null)
        {
            // The second player's name fills the first template slot, as in playerHomeSelected.
            mSubject.setText(getString(mSelectedEvent.getTitleText(true), getName(mSelectedPlayer2, true), getName(mSelectedPlayer1, true)));
        }
        else
        {
            mSubject.setText(getString(mSelectedEvent.getTitleText(false), getName(mSelectedTeam)));
        }
    }

    private void openNewPlayerDialog()
    {
        // Without a connection a short notice is shown and no dialog opens.
        if (!isOnline())
        {
            return;
        }

        PlayerEditDialogFragment mDialogFragment = PlayerEditDialogFragment.newInstance(mContext);
        mDialogFragment.setNewPlayer(true);

        // The dialog reports back through onFinishEditDialog or onCanceled.
        mDialogFragment.setEditDialogPlayerListener(this);
        mDialogFragment.show(getFragmentManager(), "fragment_add_player");
    }

    private String getName(LivetickerTeamVo object)
    {
        // Returns an empty name for a null team, so templates still format when no team is chosen.
        if (object == null)
        {
            return "";
        }

        return object.getName();
    }

    /**
     * Builds "first last (number)" from the fields present. With checkNP set, the last name is
     * left out for players marked do-not-publish: first name F, last name L and jersey 7 give "F L
     * (7)", or "F (7)" when hidden.
     */
    private String getName(LivetickerPlayerVo object, boolean checkNP)
    {
        String name = "";

        if (object == null)
        {
            return name;
        }

        if (object.getFirstname() != null)
        {
            name = object.getFirstname();
        }

        if (object.getLastname() != null && (!checkNP || !object.isDoNotPublish()))
        {
            if (!TextUtils.isEmpty(name))
            {
                name += " ";
            }

            name += object.getLastname();
        }

        if (object.getJerseyNumber() != null)
        {
            if (!TextUtils.isEmpty(name))
            {
                name += " ";
            }

            name += "(" + object.getJerseyNumber() + ")";
        }

        // When nothing else produced text, the last name is used if present; otherwise the literal
        // "k. A." is returned.
        if (TextUtils.isEmpty(name))
        {
            if (object.getLastname() != null)
            {
                name = object.getLastname();
            }
            else
            {
                name = "k. A.";
            }
        }

        return name;
    }

    private int getEventSortPosition()
    {
        // Without a liveticker, positions start at the base step of 128.
        if (mLiveticker == null)
        {
            return mEventPosStep;
        }

        // Stored events and the events still queued for this liveticker are merged, so a new entry
        // sorts after entries not yet sent.
        List<LivetickerEventlistInterface> events = new ArrayList<>();

        List<LivetickerEventVo> loadedEvents = mStorage.loadLivetickerEvents();

        if (loadedEvents != null)
        {
            for (LivetickerEventVo vo : loadedEvents)
            {
                events.add(new EventlistEvent(vo));
            }
        }

        events.addAll(mStorage.loadLivetickerEventsFromQueue(mLiveticker.getId()));

        // After the ascending sort, the last element has the highest sort position.
        Collections.sort(events, LivetickerEventlistInterface.COMPARATOR_ASC);

        if (events.size() == 0)
        {
            return mEventPosStep;
        }

        LivetickerEventlistInterface lei = events.get(events.size()-1);

        if (lei.getSortPos() != null)
        {
            // For example, positions 128, 256 and 384 give 512.
            return lei.getSortPos()+mEventPosStep;
        }

        // When the last entry has no position, the count is used instead: three entries give 384.
        return events.size()*mEventPosStep;
    }

    @Override
    public void onFinishEditDialog(LivetickerPlayerVo player)
    {
        // The dialog stays until the result callback hides it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The new player is assigned to the team selected before the dialog opened; the lists
        // refresh later through the LIVETICKER_EVENT_PLAYERS notification.
        player.setTeam(mSelectedTeam.getId());
        ServiceManager.getInstance(mContext).postLivetickerPlayer(getCallback(), mLiveticker.getId(), player);
    }

    @Override
    public void onCanceled()
    {
        // Returns to the list whose footer opened the dialog; 1 is the first list and any other
        // value the second.
        if (mAddPlayer == 1)
        {
            mGroupPlayer1.requestFocus();
            scrollTo(mGroupPlayer1);
        }
        else
        {
            mGroupPlayer2.requestFocus();
            scrollTo(mGroupPlayer2);
        }

        mAddPlayer = 0;
    }

    private void setProgress(boolean show)
    {
        if (show)
        {
            mProgressDialog.show();
        }
        else
        {
            // Dismisses only a dialog that is showing.
            if (mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // The notification argument is read as the ObservableType given at registration.
        ObservableType type = (ObservableType) data;

        if (type == ObservableType.LIVETICKER_EVENT_PLAYERS)
        {
            // The adapters are refreshed even when no event is being composed.
            mPlayer1Adapter.updateEventList();
            mPlayer2Adapter.updateEventList();

            LivetickerPlayerContainerVo mPlayerContainer = mStorage.loadLivetickerPlayers();
            if (mPlayerContainer != null)
            {
                mPlayersHome = new ArrayList<LivetickerPlayerVo>(mPlayerContainer.getHome());
                mPlayersAway = new ArrayList<LivetickerPlayerVo>(mPlayerContainer.getAway());

                // While an event with a team is being composed, player choices are cleared and the
                // lists are refilled from the fresh copies.
                if (mSelectedEvent != null && mSelectedTeam != null)
                {
                    mSelectedPlayer1 = null;
                    mSelectedPlayer2 = null;

                    // Identity comparison works because mSelectedTeam was assigned from mHome or
                    // mAway.
                    if (mSelectedTeam == mHome)
                    {
                        mSelectedPlayers = mPlayersHome;
                    }
                    else if (mSelectedTeam == mAway)
                    {
                        mSelectedPlayers = mPlayersAway;
                    }

                    mPlayer1Adapter.setClubId(mSelectedTeam.getClubId());
                    mPlayer1Adapter.setItems(mSelectedPlayers);
                    mPlayer1Adapter.notifyUpdate();

                    // The second list is refilled only for two-player events.
                    if (mSelectedEvent.isPlayer2Related())
                    {
                        mPlayer2Adapter.setClubId(mSelectedTeam.getClubId());
                        mPlayer2Adapter.setItems(mSelectedPlayers);
                        mPlayer2Adapter.notifyUpdate();
                    }

                    // Scroll list on add
                    if (mAddPlayer != 0)
                    {
                        scrollTo(mGroupPlayer1);
                    }

                    mAddPlayer = 0;
                }
            }
        }
        else if (type == ObservableType.LIVETICKER_EVENTS)
        {
            // New events move the next sort position past them.
            mEventPos = getEventSortPosition();
        }
    }

    private boolean isOnline()
    {
        // On failure the user sees a short notice and false is returned, so callers simply stop.
        if (Util.isOnline(mContext))
        {
            return true;
        }

        DFBSnack.info(mRootView, R.string.errorNoConnectionAvailable);
        return false;
    }

    private ResultReceiver getCallback()
    {
        // A new receiver is created for each request; both the result and the closing of its
        // dialog hide the progress dialog.
        return new DfbnetResultReceiver(mContext, this)
        {
            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData)
            {
                setProgress(false);
            }

            @Override
            protected void onDialogClose(int resultCode, Bundle resultData)
            {
                setProgress(false);
            }
        };
    }

    private void collapseStage(boolean collapseIfNotStarted, StageFragment.OnStageExpandetAnimationEndedListener onStageExpandetAnimationEndedListener)
    {
        if (mParent != null)
        {
            try
            {
                // The flag is inverted: true collapses the stage and false expands it. All callers
                // in this class pass a null listener.
                boolean expand = !collapseIfNotStarted;

                mParent.setStageExpandet(expand, onStageExpandetAnimationEndedListener);

            }
            catch (Exception e)
            {
                // Errors from the host are logged and ignored, so scrolling still goes ahead.
                Util.logError("", e);
            }
        }
    }
}
