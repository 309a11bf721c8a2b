/*
 * Lets the user edit or delete one liveticker event in a dialog. The event is found either among
 * stored events by a string id or in a pending queue by a numeric id. onCreate loads the ticker
 * and the event and resolves its type, team and players. onCreateView binds the views and renders
 * that state, and the click handlers open picker dialogs whose callbacks update the shared fields
 * and regenerate the title. Saving removes the existing entry from storage and posts a rebuilt
 * LivetickerEventVo through ServiceManager; deleting either drops a queued entry locally or asks
 * the server to delete a stored one.
 */
package de.galveno.egmmobil.lib.ui.liveticker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.LivetickerEventAdapter;
import de.galveno.egmmobil.lib.adapter.PlayerListAdapterNew;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;
import de.galveno.egmmobil.lib.data.util.PlayerLineupComparator;
import de.galveno.egmmobil.lib.data.util.TeamSite;
import de.galveno.egmmobil.lib.interfaces.LivetickerEventlistInterface;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.EventTypes;
import de.galveno.egmmobil.lib.model.EventlistEvent;
import de.galveno.egmmobil.lib.model.LivetickerEventType;
import de.galveno.egmmobil.lib.model.LivetickerState;
import de.galveno.egmmobil.lib.model.MatchSections;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.liveticker.helper.LivetickerTimesManager;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBDialogFragment;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.util.RepeatTouchListener;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;
import de.galveno.egmmobil.lib.vo.LivetickerPlayerVo;
import de.galveno.egmmobil.lib.vo.LivetickerTeamVo;
import de.galveno.egmmobil.lib.vo.LivetickerVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own click listener for every button and selector, dispatching in onClick by view id;
 * most fields hold bound views, the rest hold the editable event state that the picker callbacks
 * change and saveEvent reads.
 */
public class LivetickerEventEditDialogFragment extends DFBDialogFragment implements View.OnClickListener {

    private Context mContext;

    private ViewGroup mRootView;
    private View mContent;
    private LinearLayout mErrorGroup;
    private TextView mErrorMessage;
    private TextView mTitleMain;
    private Button mButtonCancel;
    private Button mButtonSave;
    private LinearLayout mButtonDelete;
    private ImageButton mButtonIncrement;
    private ImageButton mButtonDecrement;
    private TextView mMinute;
    private RelativeLayout mSelectButtonEvent;
    private TextView mEventLabel;
    private TextView mEventText;
    private ImageView mEventIcon;
    private ImageView mEventArrow;
    private LinearLayout mSelectButtonTeam;
    private TextView mTeamLabel;
    private TextView mTeamText;
    private ImageView mTeamIcon;
    private LinearLayout mSelectButtonPlayer1;
    private TextView mPlayer1Label;
    private TextView mPlayer1Text;
    private ImageView mPlayer1Icon;
    private LinearLayout mSelectButtonPlayer2;
    private TextView mPlayer2Label;
    private TextView mPlayer2Text;
    private ImageView mPlayer2Icon;
    private LinearLayout mSelectButtonComment;
    private TextView mCommentLabel;
    private TextView mCommentText;
    private EditText mCommentTitle;
    private EditText mCommentBody;

    private View mEmptyContent;
    private LivetickerEventAdapter mEventGridAdapter;
    private PlayerListAdapterNew mPlayerListAdapter;

    private LivetickerTimesManager mLTManager;
    private DFBImageLoader mImageLoader;
    private PersistenceFacade mStorage;
    private LivetickerVo mLiveticker;
    /**
     * Event being edited; stays null when no ticker is stored, no id was passed or the lookup
     * finds nothing, and onCreateView then shows only the not-found view.
     */
    private LivetickerEventlistInterface mEvent;
    /**
     * Id of a queued event; 0 means none was given, because getLong falls back to 0 when the key
     * is missing.
     */
    private long mQEventId = 0;
    /**
     * Id of a stored event; when it is null or empty, onCreate tries the queue id instead.
     */
    private String mEventId = null;

    /**
     * Resolved from EventTypes.LIST, or from EventTypes.BOUNDARY when that list lacks the id;
     * isBoundary treats a null value as a boundary event.
     */
    private LivetickerEventType mEventType;
    private LivetickerTeamVo mTeam;
    private LivetickerPlayerVo mPlayer1;
    private LivetickerPlayerVo mPlayer2;
    /**
     * Records which side mTeam came from; the team picker compares against it, so picking the side
     * that is already chosen changes nothing.
     */
    private TeamSite mSelectedTeamSite = TeamSite.NONE;
    /**
     * Mutable copy of the chosen side's players, sorted in place before the player picker opens;
     * null when no team is chosen.
     */
    private List<LivetickerPlayerVo> mTeamPlayer;
    /**
     * Edited minute; 0 stands for no minute and is saved as null.
     */
    private int mEventMinute = 0;

    /**
     * Creates a dialog for an already stored event, identified by its string id; both factories
     * pass the same title resource.
     */
    public static LivetickerEventEditDialogFragment newInstance(String eventId) {
        LivetickerEventEditDialogFragment frag = new LivetickerEventEditDialogFragment();
        Bundle args = new Bundle();
        args.putString("eventId", eventId);
        args.putInt("title_res_id", R.string.eventTitleEditEvent);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Creates a dialog for an event waiting in the local queue; the id must be non-zero, as
     * onCreate reads 0 as absent.
     */
    public static LivetickerEventEditDialogFragment newInstance(long queueEventId) {
        LivetickerEventEditDialogFragment frag = new LivetickerEventEditDialogFragment();
        Bundle args = new Bundle();
        args.putLong("queueEventId", queueEventId);
        args.putInt("title_res_id", R.string.eventTitleEditEvent);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Loads everything the views need before onCreateView runs. The string id is tried first, and
     * the queue id only if it is empty. For team-related types, the event's team id is compared
     * with the home team's id; any other value, including a null team id or a missing home team,
     * selects the away side. Players are then matched by id within that side's list, so a player
     * not found there stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        Bundle args = getArguments();

        // A missing arguments bundle is replaced by an empty one, so both ids read as absent and
        // the not-found view is shown.
        if (args == null) {
            args = new Bundle();
        }

        mStorage = PersistenceFacadeFactory.getInstance(mContext);

        mImageLoader = DFBImageLoader.getInstance(mContext);

        mEventId = args.getString("eventId");
        mQEventId = args.getLong("queueEventId", 0);

        mLiveticker = mStorage.loadLiveticker();
        // dismiss() does not end this method; mEvent stays null here, so the null check below
        // skips the rest of the setup.
        if (mLiveticker == null) {
            Log.e("dfbnetmobil", "Showing LivetickerEventEditDialogFragment without liveticker loaded in storage!");
            dismiss();
        } else {
            mLTManager = LivetickerTimesManager.getInstance();
            // Load event:
            if (!TextUtils.isEmpty(mEventId)) {
                // Stored events are wrapped in EventlistEvent, so stored and queued events are
                // handled through the same LivetickerEventlistInterface calls.
                LivetickerEventVo eventVo = mStorage.loadLivetickerEvent(mEventId);
                if (eventVo != null) {
                    mEvent = new EventlistEvent(eventVo);
                }
            } else if (mQEventId != 0) {
                mEvent = mStorage.loadLivetickerEventFromQueue(mQEventId);
            }
        }

        if (mEvent != null) {
            mEventType = EventTypes.LIST.get(mEvent.getEventTypeId());

            if (mEventType != null) {

                if (mEventType.isTeamRelated()) {
                    if (mLiveticker.getHome() != null && mLiveticker.getHome().getId().equals(mEvent.getTeamId())) {
                        mTeamPlayer = new ArrayList<>(mStorage.loadLivetickerPlayers().getHome());
                        mSelectedTeamSite = TeamSite.HOME;
                        mTeam = mLiveticker.getHome();
                    } else {
                        mSelectedTeamSite = TeamSite.AWAY;
                        mTeam = mLiveticker.getAway();
                        mTeamPlayer = new ArrayList<>(mStorage.loadLivetickerPlayers().getAway());
                    }
                    if (mEventType.isPlayer1Related()) {
                        mPlayer1 = getPlayer(mEvent.getPlayer1Id());
                    }
                    if (mEventType.isPlayer2Related()) {
                        mPlayer2 = getPlayer(mEvent.getPlayer2Id());
                    }
                }
            } else {
                // Types not in EventTypes.LIST are looked up in EventTypes.BOUNDARY; team and
                // players are not resolved for them.
                mEventType = EventTypes.BOUNDARY.get(mEvent.getEventTypeId());
            }
        }
    }

    @Override
    public void onStop() {
            super.onStop();
    }

    /**
     * Linear search of the current side's players by id; returns null when no team is loaded, the
     * id is null or no player matches.
     */
    public LivetickerPlayerVo getPlayer(String id) {
        if (mTeamPlayer != null && id != null) {
            for (LivetickerPlayerVo p: mTeamPlayer) {
                if (id.equals(p.getId())) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Binds every view, then renders the event: the not-found view when mEvent is null, otherwise
     * the error banner, the minute, and either the fixed boundary layout or the editable type,
     * team and player selectors.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState, R.layout.liveticker_event_edit);
        mEmptyContent = mRootView.findViewById(R.id.empty_view);
        TextView tempTextView = (TextView) mEmptyContent.findViewById(R.id.empty_text);
        tempTextView.setText(R.string.errorEventNotFound);
        mContent = mRootView.findViewById(R.id.scroller);
        mErrorGroup = (LinearLayout) mRootView.findViewById(R.id.error);
        mErrorMessage = (TextView) mRootView.findViewById(R.id.error_message);
        mTitleMain = (TextView) mRootView.findViewById(R.id.header_text);
        mTitleMain.setText(R.string.eventTitleMinute);
        mButtonCancel = (Button) mRootView.findViewById(R.id.button1);
        mButtonSave = (Button) mRootView.findViewById(R.id.button2);
        mButtonSave.setText(R.string.buttonEdit);
        mButtonDelete = (LinearLayout) mRootView.findViewById(R.id.button_delete);
        mButtonIncrement = (ImageButton) mRootView.findViewById(R.id.button_increment);
        mButtonDecrement = (ImageButton) mRootView.findViewById(R.id.button_decrement);
        mMinute = (TextView) mRootView.findViewById(R.id.text_minute);
        mSelectButtonEvent = (RelativeLayout) mRootView.findViewById(R.id.event);
        mEventLabel = (TextView) mSelectButtonEvent.findViewById(R.id.text1);
        mEventText = (TextView) mSelectButtonEvent.findViewById(R.id.text2);
        mEventIcon = (ImageView) mSelectButtonEvent.findViewById(R.id.icon1);
        mEventArrow = (ImageView) mSelectButtonEvent.findViewById(R.id.arrow);
        mSelectButtonTeam = (LinearLayout) mRootView.findViewById(R.id.team);
        mTeamLabel = (TextView) mSelectButtonTeam.findViewById(R.id.text1);
        mTeamText = (TextView) mSelectButtonTeam.findViewById(R.id.text2);
        mTeamIcon = (ImageView) mSelectButtonTeam.findViewById(R.id.icon1);
        mSelectButtonPlayer1 = (LinearLayout) mRootView.findViewById(R.id.player1);
        mPlayer1Label = (TextView) mSelectButtonPlayer1.findViewById(R.id.text1);
        mPlayer1Text = (TextView) mSelectButtonPlayer1.findViewById(R.id.text2);
        mPlayer1Icon = (ImageView) mSelectButtonPlayer1.findViewById(R.id.icon1);
        mSelectButtonPlayer2 = (LinearLayout) mRootView.findViewById(R.id.player2);
        mPlayer2Label = (TextView) mSelectButtonPlayer2.findViewById(R.id.text1);
        mPlayer2Text = (TextView) mSelectButtonPlayer2.findViewById(R.id.text2);
        mPlayer2Icon = (ImageView) mSelectButtonPlayer2.findViewById(R.id.icon1);
        mSelectButtonComment = (LinearLayout) mRootView.findViewById(R.id.comment);
        mCommentLabel = (TextView) mSelectButtonComment.findViewById(R.id.text1);
        mCommentText = (TextView) mSelectButtonComment.findViewById(R.id.text2);

        mEventLabel.setText(R.string.eventLabelEvent);
        mTeamLabel.setText(R.string.eventLabelTeam);
        mCommentLabel.setText(R.string.eventLabelComment);

        mButtonCancel.setOnClickListener(this);
        mButtonSave.setOnClickListener(this);
        mButtonDelete.setOnClickListener(this);
        // The minute buttons get touch listeners instead of click listeners; RepeatTouchListener
        // is given this fragment, whose onClick handles both button ids.
        mButtonIncrement.setOnTouchListener(new RepeatTouchListener(500, 70, this));
        mButtonDecrement.setOnTouchListener(new RepeatTouchListener(500,70, this));
        mSelectButtonEvent.setOnClickListener(this);
        mSelectButtonTeam.setOnClickListener(this);
        mSelectButtonPlayer1.setOnClickListener(this);
        mSelectButtonPlayer2.setOnClickListener(this);
        mSelectButtonComment.setOnClickListener(this);

        // Returning early matters because every step after this one dereferences mEvent; hiding
        // the save button keeps an empty event from being posted.
        if (mEvent == null) {
            mContent.setVisibility(View.GONE);
            mEmptyContent.setVisibility(View.VISIBLE);
            mButtonSave.setVisibility(View.GONE);
            return mRootView;
        }
        // An event that carries an error shows its description in a banner above the form, and
        // editing remains possible.
        if (mEvent.isError()) {
            mErrorMessage.setText(mEvent.getErrorDescription());
            mErrorGroup.setVisibility(View.VISIBLE);
        }

        // getMinuteAsText formats the minute together with the event's match section id. Without a
        // minute the buttons are disabled, so mEventMinute stays 0 and is later saved as null.
        if (mEvent.getMinute() != null) {
            mEventMinute = mEvent.getMinute();
            mMinute.setText(mLTManager.getMinuteAsText(mEventMinute, mEvent.getMatchSectionId()));
        } else {
            mMinute.setText("-");
            enableMinuteButtons(false);
        }

        // Kick-off events, and events in any section whose id is above ID_EXTRA_TIME_2, keep their
        // minute fixed.
        if (mEvent.getEventTypeId() == EventTypes.ID_KICK_OFF || mEvent.getMatchSectionId() > MatchSections.ID_EXTRA_TIME_2) {
            enableMinuteButtons(false);
        }

        // Boundary events get a read-only event row: the icon is chosen from the match state and
        // the type, the selector is disabled and its arrow hidden, and only the comment stays
        // editable.
        if (isBoundary()) {
            int iconResId = 0;
            int eventType = mEvent.getEventTypeId();
            // Example: a final whistle in HALFTIME_1_STARTED or EXTRA_TIME_1_STARTED gets the
            // half-time whistle icon, while in the second half, the second extra time or penalties
            // it gets the full whistle icon; any other combination leaves iconResId at 0.
            LivetickerState state = MatchSections.LIST.get(mEvent.getMatchSectionId());
            switch (state) {
                case HALFTIME_1_STARTED:
                case EXTRA_TIME_1_STARTED:
                    if (eventType == EventTypes.ID_KICK_OFF) {
                        iconResId = R.drawable.e_kickoff;
                    } else if (eventType == EventTypes.ID_FINAL_WHISTLE) {
                        iconResId = R.drawable.e_finalwhistle_halftime;
                    }
                    break;
                case HALFTIME_2_STARTED:
                case EXTRA_TIME_2_STARTED:
                case PENALTY_STARTED:
                    if (eventType == EventTypes.ID_KICK_OFF) {
                        iconResId = R.drawable.e_kickoff;
                    } else if (eventType == EventTypes.ID_FINAL_WHISTLE) {
                        iconResId = R.drawable.e_finalwhistle;
                    }
                    break;
            }
            mEventText.setText(mEvent.getTitle());
            mEventIcon.setImageResource(iconResId);
            mSelectButtonEvent.setEnabled(false);
            mEventArrow.setVisibility(View.INVISIBLE);
            mSelectButtonComment.setVisibility(View.VISIBLE);
            // An empty comment shows the shared placeholder text instead of a blank row.
            if (!TextUtils.isEmpty(mEvent.getComment())) {
                mCommentText.setText(mEvent.getComment());
            } else {
                mCommentText.setText(R.string.commonContentEmpty);
            }
        } else {
            // The player selectors are usable only when the chosen side has at least one player;
            // with no team they are disabled.
            setPlayerButtonEnabled(mTeamPlayer != null && mTeamPlayer.size() > 0);
            setEventTypeRelations();
            mSelectButtonComment.setVisibility(View.VISIBLE);

            // The comment row previews the title and falls back to the comment body when the title
            // is empty.
            String title = mEvent.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = mEvent.getComment();
            }
            mCommentText.setText(title);
        }
        return mRootView;
    }

    /**
     * Disabled buttons are dimmed to half opacity as well as made unclickable.
     */
    private void enableMinuteButtons(boolean enable) {
        float fAlpha = enable ? 1f : 0.5f;
        mButtonDecrement.setEnabled(enable);
        mButtonDecrement.setAlpha(fAlpha);
        mButtonIncrement.setEnabled(enable);
        mButtonIncrement.setAlpha(fAlpha);
    }

    /**
     * Shows the selectors the current type needs and fills them from mTeam, mPlayer1 and mPlayer2.
     * It runs on the first render and again whenever a different type is picked, so each row is
     * explicitly set to visible or gone rather than keeping its previous state. Nothing happens
     * when mEventType is null.
     */
    private void setEventTypeRelations() {
        if (mEventType != null) {
            mEventText.setText(mEventType.getLabel());
            mEventIcon.setImageResource(mEventType.getIcon());

            // Check if this is a post or pre match report
            LivetickerState state = MatchSections.LIST.get(mEvent.getMatchSectionId());
            // Only events outside the PREVIEW and ENDED states may change their type; both report
            // branches disable the selector and hide the type text, so the label alone names the
            // report.
            if (state == LivetickerState.PREVIEW) {
                // Pre match report:
                mSelectButtonEvent.setEnabled(false);
                mEventLabel.setText(R.string.eventNameMatchPreview);
                mEventText.setVisibility(View.GONE);
                mEventArrow.setVisibility(View.INVISIBLE);
            } else if (state == LivetickerState.ENDED) {
                // Post match report
                mSelectButtonEvent.setEnabled(false);
                mEventLabel.setText(R.string.eventNameMatchReport);
                mEventText.setVisibility(View.GONE);
                mEventArrow.setVisibility(View.INVISIBLE);
            } else {
                mEventLabel.setText(R.string.eventLabelEvent);
                mEventArrow.setVisibility(View.VISIBLE);
                mSelectButtonEvent.setEnabled(true);
            }

            if (mEventType.isTeamRelated()) {
                mSelectButtonTeam.setVisibility(View.VISIBLE);
                if (mTeam != null) {
                    mTeamText.setText(mTeam.getName());
                    mImageLoader.setClubLogo(mTeam.getLogoUrl(), mTeamIcon);
                } else {
                    mTeamText.setText(R.string.commonContentEmpty);
                }
            } else {
                mSelectButtonTeam.setVisibility(View.GONE);
            }
            if (mEventType.isPlayer1Related()) {
                mPlayer1Label.setText(R.string.eventLabelPlayer);
                mSelectButtonPlayer1.setVisibility(View.VISIBLE);
                if (mPlayer1 != null) {
                    mPlayer1Text.setText(getName(mPlayer1, false));
                    // The real picture is requested only when a team is set; otherwise a
                    // placeholder image is shown.
                    if (mTeam != null) {
                        mImageLoader.setPlayerPicture(mPlayer1.getImageUrl(), mPlayer1Icon, mPlayer1.isImageAvailable());
                    } else {
                        mImageLoader.setPlayerDummy(mPlayer1Icon);
                    }
                } else {
                    mPlayer1Text.setText(R.string.commonContentEmpty);
                }
            } else {
                mSelectButtonPlayer1.setVisibility(View.GONE);
            }
            if (mEventType.isPlayer2Related()) {
                // Two-player types relabel the first row, overwriting the single-player label set
                // just above, so these two blocks must stay in this order.
                mPlayer1Label.setText(R.string.eventLabelPlayer1);
                mPlayer2Label.setText(R.string.eventLabelPlayer2);
                mSelectButtonPlayer2.setVisibility(View.VISIBLE);
                if (mPlayer2 != null) {
                    mPlayer2Text.setText(getName(mPlayer2, false));
                    if (mTeam != null) {
                        mImageLoader.setPlayerPicture(mPlayer2.getImageUrl(), mPlayer2Icon, mPlayer2.isImageAvailable());
                    } else {
                        mImageLoader.setPlayerDummy(mPlayer2Icon);
                    }
                } else {
                    mPlayer2Text.setText(R.string.commonContentEmpty);
                }
            } else {
                mSelectButtonPlayer2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Central dispatcher for every button and selector, keyed by view id. Save always dismisses
     * after posting, while delete may keep the dialog open when offline.
     */
    @Override
    public void onClick(View v) {
        // Built up front for whichever picker the clicked view needs; it goes unused for cancel,
        // save and the minute buttons.
        DFBAlertDialogBuilder alertBuilder = new DFBAlertDialogBuilder(mContext);
        int id = v.getId();
        if (id == R.id.button1) {
            // Cancel button:
            dismiss();
        } else if (id == R.id.button2) {
            // Add/edit button:
            saveEvent();
            dismiss();
        } else if (id == R.id.button_increment) {
            // Increment minute:
            if (mEventMinute < 201) {
                // The minute is kept between 1 and 201: increments stop once it reaches 201,
                // decrements stop at 1, and the text is reformatted after each change.
                mEventMinute++;
                mMinute.setText(mLTManager.getMinuteAsText(mEventMinute, mEvent.getMatchSectionId()));
            }
        } else if (id == R.id.button_decrement) {
            // Decrement minute:
            if (mEventMinute > 1) {
                mEventMinute--;
                mMinute.setText(mLTManager.getMinuteAsText(mEventMinute, mEvent.getMatchSectionId()));
            }
        } else if (id == R.id.button_delete) {
            // Deleting the kick-off of the first half first asks whether to delete the whole
            // ticker instead; every other event is deleted directly.
            if (mEventType == EventTypes.KICK_OFF && mEvent.getMatchSectionId() == MatchSections.ID_HALFTIME_1) {
                askWhatToDelete();
            } else {
                deleteEvent();
            }
        } else if (id == R.id.event) {
            // Bring up dialog to select event type:
            mEventGridAdapter = new LivetickerEventAdapter(mContext, EventTypes.LIST);
            // Preselects the current type by its index in the key order of EventTypes.LIST, the
            // same map the grid adapter receives; indexOf gives -1 when the id is absent.
            int pos = (new ArrayList<>(EventTypes.LIST.keySet())).indexOf(mEventType.getId());
            alertBuilder.setTitle(R.string.eventLabelEvent).setPreselectedPosition(pos)
                    .setGrid(true, 3).setAdapter(mEventGridAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNewEventSelected(which);
                }
            }).show();

        } else if (id == R.id.team) {
            // Bring up dialog to select team:
            List<String> items = new ArrayList<>();
            items.add(mLiveticker.getHome().getName());
            items.add(mLiveticker.getAway().getName());
            List<String> icons = new ArrayList<>();
            icons.add(mLiveticker.getHome().getLogoUrl());
            icons.add(mLiveticker.getAway().getLogoUrl());
            // Position 0 is the home team and 1 the away team, matching the item order above and
            // the indices onNewTeamSelected expects; with no side chosen, the away row is
            // preselected.
            if (mSelectedTeamSite == TeamSite.HOME) {
                alertBuilder.setPreselectedPosition(0);
            } else {
                alertBuilder.setPreselectedPosition(1);
            }
            alertBuilder.setTitle(R.string.eventLabelTeam).setIcons(icons).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNewTeamSelected(which);
                }
            }).show();

        } else if (id == R.id.player1 || id == R.id.player2) {
            // Bring up dialog to select teams player:
            Collections.sort(mTeamPlayer, new PlayerLineupComparator());

            // The players were just sorted in place with PlayerLineupComparator, so mTeamPlayer
            // keeps that order afterwards; a fresh adapter with the team's club id is built on
            // every open.
            mPlayerListAdapter = new PlayerListAdapterNew(mContext, 0);
            mPlayerListAdapter.setClubId(mTeam.getClubId());
            mPlayerListAdapter.setItems(mTeamPlayer);
            boolean isPlayer1 = v.getId() == R.id.player1;

            // Remove selected player from the other list:
            if (mEventType.isPlayer2Related()) {
                // For two-player types, the player already chosen in the other slot is removed
                // from the choices, so the same player cannot fill both slots.
                if (isPlayer1 && mPlayer2 != null) {
                    mPlayerListAdapter.removeItem(mPlayer2);
                } else if (!isPlayer1 && mPlayer1 != null) {
                    mPlayerListAdapter.removeItem(mPlayer1);
                }
            }

            // index stays -1 when the slot is empty; getAdapterPositionForItemIndex converts the
            // item index into the dialog position used for preselection.
            int index = -1;
            if (isPlayer1 && mPlayer1 != null) {
                index = mPlayerListAdapter.getIndexOf(mPlayer1);
            } else if (!isPlayer1 && mPlayer2 != null) {
                index = mPlayerListAdapter.getIndexOf(mPlayer2);
            }
            alertBuilder.setTitle(R.string.eventLabelPlayer)
                    .setPreselectedPosition(mPlayerListAdapter.getAdapterPositionForItemIndex(index))
                    .setAdapter(mPlayerListAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onNewPlayerSelected(which, isPlayer1);
                }
            }).show();

        } else if (id == R.id.comment) {
            // Opens a fresh comment editor prefilled from mEvent; nothing changes until OK calls
            // onNewCommentSaved, and cancel discards the edits.
            View v2 = View.inflate(mContext, R.layout.liveticker_comment, null);
            mCommentTitle = (EditText) v2.findViewById(R.id.comment_subject);
            mCommentBody = (EditText) v2.findViewById(R.id.comment_body);
            mCommentBody.setText(mEvent.getComment());
            // Boundary events have no title field, only a comment body.
            if (isBoundary()) {
                mCommentTitle.setVisibility(View.GONE);
            } else {
                mCommentTitle.setText(mEvent.getTitle());
            }
            alertBuilder.setTitle(R.string.eventLabelComment).setCustomView(v2)
                    .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onNewCommentSaved();
                        }
                    }).setNegativeButton(R.string.buttonCancel, null)
                    .setSoftKeyboardSupport(getActivity()).show();
        }


    }

    /**
     * Team name used in title templates, or an empty string when no team is set.
     */
    private String getName(LivetickerTeamVo team) {
        if (team == null) {
            return "";
        }
        return team.getName();
    }

    /**
     * Builds a display name from the first name, last name and bracketed jersey number, separated
     * by spaces and skipping null parts. Example: first name A, last name B and jersey 7 give "A B
     * (7)"; with isACommentString true and the player marked do-not-publish, the last name is left
     * out and the result is "A (7)".
     */
    private String getName(LivetickerPlayerVo player, boolean isACommentString) {
        if (player == null) {
            return "";
        }
        String name = "";
        if (player.getFirstname() != null) {
            name = player.getFirstname();
        }
        if (player.getLastname() != null && (!isACommentString || !player.isDoNotPublish())) {
            if (!TextUtils.isEmpty(name)) {
                name += " ";
            }
            name += player.getLastname();
        }
        if (player.getJerseyNumber() != null) {
            if (!TextUtils.isEmpty(name)) {
                name += " ";
            }
            name += "(" + player.getJerseyNumber() + ")";
        }
        // If nothing was collected, the last name is used even when it was skipped above, and "k.
        // A." is used when the last name is null too.
        if (TextUtils.isEmpty(name)) {
            if (player.getLastname() != null) {
                name = player.getLastname();
            } else {
                name = "k. A.";
            }
        }
        return name;
    }

    /**
     * Regenerates the event title from the type's title template and the current team or players,
     * and shows it in the comment row. A template id of 0 or an empty result leaves the existing
     * title untouched, so a hand-written title survives when no template applies.
     */
    private void setCommentTitle() {
        String autoTitle = null;
        // Two-player templates receive the second player first and the first player second; names
        // are built in comment mode, so do-not-publish last names are left out.
        if (mEventType.isPlayer2Related() && mPlayer1 != null && mPlayer2 != null) {
            autoTitle = mEventType.getTitleText(true) != 0 ? getString(mEventType.getTitleText(true), getName(mPlayer2, true), getName(mPlayer1, true)) : null;
        } else if (!mEventType.isPlayer2Related() && mEventType.isPlayer1Related() && mPlayer1 != null) {
            autoTitle = mEventType.getTitleText(true) != 0 ? getString(mEventType.getTitleText(true), getName(mPlayer1, true)) : null;
        } else if (mTeam != null) {
            // Team templates use getTitleText(false); this branch is also reached for player types
            // whose players are not all set, as long as a team is chosen.
            autoTitle = mEventType.getTitleText(false) != 0 ? getString(mEventType.getTitleText(false), getName(mTeam)) : null;
        }
        if (!TextUtils.isEmpty(autoTitle)) {
            mEvent.setTitle(autoTitle);
            mCommentText.setText(autoTitle);
        }
    }

    /**
     * Applies the same dimming rule as the minute buttons to both player rows together.
     */
    private void setPlayerButtonEnabled(boolean enable) {
        float fAlpha = enable ? 1f : 0.5f;
        mSelectButtonPlayer1.setAlpha(fAlpha);
        mSelectButtonPlayer2.setAlpha(fAlpha);
        mSelectButtonPlayer1.setEnabled(enable);
        mSelectButtonPlayer2.setEnabled(enable);
    }

    /**
     * Takes the picked type from the grid adapter. The views are re-rendered only when the id
     * actually changed, but the title is regenerated either way. Team and players are kept even if
     * the new type does not use them; saveEvent drops them at save time.
     */
    private void onNewEventSelected(int which) {
        LivetickerEventType newEventType = mEventGridAdapter.getItem(which);
        if (mEventType.getId() != newEventType.getId()) {
            mEventType = newEventType;
            setEventTypeRelations();
        }
        setCommentTitle();
    }

    /**
     * Handles the team picker: -1 clears team and players, 0 selects home and 1 selects away.
     * Picking the side already chosen does nothing, which keeps the selected players. Switching
     * sides loads a fresh copy of that side's players, clears both player slots and enables the
     * player rows only if the new side has players.
     */
    private void onNewTeamSelected(int which) {
        if (which == -1) {
            mTeam = null;
            mSelectedTeamSite = TeamSite.NONE;
            mTeamPlayer = null;
            onNewPlayerSelected(-1, false);
        }
        if (which == 0 && mSelectedTeamSite != TeamSite.HOME) {
            // Home team selected:
            mTeam = mLiveticker.getHome();
            mSelectedTeamSite = TeamSite.HOME;
            mTeamPlayer = new ArrayList<>(mStorage.loadLivetickerPlayers().getHome());
            mTeamText.setText(mTeam.getName());
            mImageLoader.setClubLogo(mTeam.getLogoUrl(), mTeamIcon);
            onNewPlayerSelected(-1, false);
            setCommentTitle();
        } else if (which == 1 && mSelectedTeamSite != TeamSite.AWAY){
            // Away team selected:
            mTeamPlayer = new ArrayList<>(mStorage.loadLivetickerPlayers().getAway());
            mSelectedTeamSite = TeamSite.AWAY;
            mTeam = mLiveticker.getAway();
            mTeamText.setText(mTeam.getName());
            mImageLoader.setClubLogo(mTeam.getLogoUrl(), mTeamIcon);
            onNewPlayerSelected(-1, false);
            setCommentTitle();
        }
    }

    /**
     * Updates the player slots from the player picker. -1 clears both slots and re-checks whether
     * the player rows are usable, position 0 clears only the given slot, and any other position
     * takes that adapter item. Every path ends by regenerating the title.
     */
    private void onNewPlayerSelected(int which, boolean player1) {
        if (which == -1) {
            mPlayer1 = null;
            mPlayer1Text.setText(R.string.commonContentEmpty);
            mPlayer1Icon.setImageDrawable(null);
            mPlayer2 = null;
            mPlayer2Text.setText(R.string.commonContentEmpty);
            mPlayer2Icon.setImageDrawable(null);
            setPlayerButtonEnabled(mTeamPlayer != null && mTeamPlayer.size() > 0);
        } else if (which == 0) {
            if (player1) {
                mPlayer1 = null;
                mPlayer1Text.setText(R.string.commonContentEmpty);
                mPlayer1Icon.setImageDrawable(null);
            } else {
                mPlayer2 = null;
                mPlayer2Text.setText(R.string.commonContentEmpty);
                mPlayer2Icon.setImageDrawable(null);
            }
        } else if (player1) {
            // which is a position in the adapter built when the picker opened; mPlayerListAdapter
            // is replaced on every open, so the two must come from the same open.
            mPlayer1 = mPlayerListAdapter.getItem(which);
            mPlayer1Text.setText(getName(mPlayer1, false));
            if (mTeam != null) {
                mImageLoader.setPlayerPicture(mPlayer1.getImageUrl(), mPlayer1Icon, mPlayer1.isImageAvailable());
            } else {
                mImageLoader.setPlayerDummy(mPlayer1Icon);
            }
        } else {
            mPlayer2 = mPlayerListAdapter.getItem(which);
            mPlayer2Text.setText(getName(mPlayer2, false));
            if (mTeam != null) {
                mImageLoader.setPlayerPicture(mPlayer2.getImageUrl(), mPlayer2Icon, mPlayer2.isImageAvailable());
            } else {
                mImageLoader.setPlayerDummy(mPlayer2Icon);
            }
        }
        setCommentTitle();
    }

    /**
     * Applies the comment editor. For boundary events only the trimmed body is stored; an empty
     * body is stored as empty and shown as the placeholder. For other events, title and body are
     * stored only if at least one is non-empty, so clearing both fields keeps the old values, and
     * the row shows the title, or the body when the title is empty.
     */
    private void onNewCommentSaved() {
        if (isBoundary()) {
            String comment = mCommentBody.getText().toString().trim();
            if (!TextUtils.isEmpty(comment)) {
                mCommentText.setText(comment);
            } else {
                mCommentText.setText(R.string.commonContentEmpty);
            }
            mEvent.setComment(comment);
        } else {
            String title = mCommentTitle.getText().toString().trim();
            String comment = mCommentBody.getText().toString().trim();
            String teaser = TextUtils.isEmpty(title) ? comment : title;
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(comment)) {
                mEvent.setTitle(title);
                mEvent.setComment(comment);
                mCommentText.setText(teaser);
            }
        }
    }

    /**
     * Builds the final event and hands it to ServiceManager. Relations the type does not use are
     * cleared first, a two-player type with only one player set loses both, and a missing type
     * falls back to the event's original type id. The existing entry is deleted from the queue or
     * from stored events before posting.
     */
    private void saveEvent() {
        if (mEventType != null) {
            if (!mEventType.isTeamRelated()) {
                mTeam = null;
            }
            if (!mEventType.isPlayer1Related()) {
                mPlayer1 = null;
            }
            if (!mEventType.isPlayer2Related()) {
                mPlayer2 = null;
            }
            if (mEventType.isPlayer2Related()) {
                if (mPlayer1 == null || mPlayer2 == null) {
                    mPlayer1 = null;
                    mPlayer2 = null;
                }
            }
        }
        // Event id, section, sort position, title and comment come from mEvent, whose title and
        // comment may have been changed by the dialogs; a minute of 0 becomes null.
        LivetickerEventVo event = new LivetickerEventVo(mEvent.getEventId(),
                mEventType != null ? mEventType.getId() : mEvent.getEventTypeId(),
                mEvent.getMatchSectionId(),
                mTeam != null ? mTeam.getId() : null,
                mPlayer1 != null ? mPlayer1.getId() : null,
                mPlayer2 != null ? mPlayer2.getId() : null,
                mEvent.getTitle(), mEvent.getComment(),
                mEventMinute != 0 ? mEventMinute : null, mEvent.getSortPos(), 0);

        if (mEvent.isQueue()) {
            mStorage.deleteLivetickerEventFromQueue(mEvent.getQueueEventId(), true);
        } else {
            mStorage.deleteLivetickerEvent(mEventId, true);
        }
        ServiceManager.getInstance(mContext).postLivetickerEvent(mLiveticker.getId(), event);
    }

    /**
     * Asks whether to delete only the first-half kick-off or the whole ticker; the neutral button
     * deletes the ticker and the positive button deletes just the kick-off.
     */
    private void askWhatToDelete() {
        DFBAlertDialogBuilder alertBuilder = new DFBAlertDialogBuilder(mContext);
        alertBuilder.setTitle(R.string.eventTitleRemove);
        alertBuilder.setNegativeButtonBottom();
        alertBuilder.setNeutralButton(R.string.buttonRemoveTicker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteLiveticker();
            }
        });
        alertBuilder.setPositiveButton(R.string.buttonRemoveKickoff, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteEvent();
            }
        });
        alertBuilder.show(R.string.livetickerKickoffDeleteQuestion);
    }

    /**
     * Deletes the event and closes the dialog. A queued event that already has a server event id
     * needs a connection, and so does every stored event; when offline, a snackbar error is shown
     * and the dialog stays open. A queued event with no event id is removed from the queue only.
     * With a null event the dialog simply closes.
     */
    private void deleteEvent() {
        if (mEvent != null) {
            if (mEvent.isQueue()) {
                if (!TextUtils.isEmpty(mEvent.getEventId()) && !Util.isOnline(mContext)) {
                    DFBSnack.error(mRootView, R.string.errorNoConnectionAvailable);
                    return;
                } else {
                    mStorage.deleteLivetickerEventFromQueue(mEvent.getQueueEventId(), true);
                }
            } else {
                if (!Util.isOnline(mContext)) {
                    DFBSnack.error(mRootView, R.string.errorNoConnectionAvailable);
                    return;
                } else {
                    ServiceManager.getInstance(mContext).deleteLivetickerEvent(mEventId);
                }
            }
        }
        dismiss();
    }

    /**
     * Asks the server to delete the whole ticker, then finishes the hosting activity as well as
     * closing the dialog.
     */
    private void deleteLiveticker() {
        ServiceManager.getInstance(mContext).deleteLiveticker(mLiveticker.getId());
        getActivity().finish();
        dismiss();
    }

    /**
     * A null type counts as a boundary, so an unresolved type gets the read-only boundary layout
     * and comment-only editing.
     */
    private boolean isBoundary() {
        return (mEventType == null
                || mEventType.getId() == EventTypes.ID_KICK_OFF
                || mEventType.getId() == EventTypes.ID_FINAL_WHISTLE);
    }


    /**
     * Callback pair for reporting either a finished edit with its event value or a cancellation.
     */
    public interface EditDialogEventListener {
        void onFinishEditDialog(LivetickerEventVo eventVo);
        void onCanceled();
    }
}
