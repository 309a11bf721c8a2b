/*
 * Screen for entering a football match result or choosing a special result or cancellation reason,
 * checking the input and posting it through ServiceManager. onCreate reads the arguments and picks
 * one of two pairs of special-result resource arrays. onCreateView wires a ResultReportAdapter
 * that is fed from stored match details, or from stored result data in liveticker mode.
 * onDataSetChanged and the save and cancel buttons re-run onInitResultReport, and the field
 * cancellationReasonId is the shared state that steers the header selection, which fields are
 * required, the plausibility rules and what gets posted. The receiver built by getCallback handles
 * the server's answer and can start a reload that is answered through another receiver from
 * getCallback.
 */
package de.galveno.egmmobil.lib.ui.match;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.ResultReportAdapter;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.OnButtonBarClickListener;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.MatchResultItem;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.ScrollTabFragment;
import de.galveno.egmmobil.lib.ui.views.DFBRecyclerDividerHelper;
import de.galveno.egmmobil.lib.ui.views.TransProgressDialog;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.MatchResultVo;

import java.util.List;

public class MatchResultReportingFragment extends ScrollTabFragment {
    private String mMatchId;
    private RecyclerView mList;
    private View mRootView;

    private ResultReportAdapter mAdapter;
    private Context mContext;
    private PersistenceFacade mStorage;
    /**
     * Selected special result: -1 (the start value) is a normal result, -2 and -3 additionally
     * require the after-regular-time and after-extra-time goals, and a value above 0 is a
     * cancellation reason that clears the result on save.
     */
    private int cancellationReasonId = -1;

    /**
     * Parallel arrays: the name at an index is the header text for the value at the same index,
     * and that index is the position used by setCancelationReasonByPos and the header dialog.
     */
    private String[] specialResultTypeNames;
    private int[] specialResultTypeValues;

    /**
     * Index into the arrays above, used to preselect the entry when the header dialog opens.
     */
    private int mCurrentSpecialResultTypeSelection;
    private TransProgressDialog mProgressDialog;
    private RefreshMatchListener mRefreshMatchListener;
    private View progressIndicator;

    /**
     * Cleared after a successful save, so the re-initialisation that follows no longer deactivates
     * the report or shows the rights messages.
     */
    private boolean mDoCheckRights = true;
    private boolean mIsSpecialRating = false;
    private boolean mIsSpecialRatingWithResult = false;
    /**
     * Chooses the adapter's data source in onCreateView and is reset to false after a save or
     * before a reload.
     */
    private boolean mIsLiveticker = false;

    /**
     * Called after a successful save, refreshTable first and then refreshInfos, and only if a
     * listener was set.
     */
    public interface RefreshMatchListener {
        void refreshInfos();
        void refreshTable();
    }

    /**
     * Values go into the arguments bundle under the keys that onCreate reads back.
     */
    public static MatchResultReportingFragment newInstance(String match_id, boolean isSpecialRating, boolean isSpecialRatingWithResult, boolean isLiveticker) {
        MatchResultReportingFragment result = new MatchResultReportingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("matchId", match_id);
        bundle.putBoolean("special_rating", isSpecialRating);
        bundle.putBoolean("special_rating_result", isSpecialRatingWithResult);
        bundle.putBoolean("liveticker", isLiveticker);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity context is kept for resources, dialogs and services, so every later method
        // relies on onCreate having run first.
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // mMatchId is still null here, so a missing key leaves it null.
            mMatchId = bundle.getString("matchId", mMatchId);
            mIsSpecialRating = bundle.getBoolean("special_rating");
            mIsSpecialRatingWithResult = bundle.getBoolean("special_rating_result");
            mIsLiveticker = bundle.getBoolean("liveticker", false);
        }
        mStorage = PersistenceFacadeFactory.getInstance(mContext);
        mProgressDialog = new TransProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        // Normal mode and the special-rating modes use different name/value arrays, so the same
        // position can mean a different reason in each mode.
        if(!mIsSpecialRating && !mIsSpecialRatingWithResult) {
            specialResultTypeNames = mContext.getResources().getStringArray(R.array.matchSpecialResultTypeNames);
            specialResultTypeValues = mContext.getResources().getIntArray(R.array.matchSpecialResultTypeValues);
        } else {
            specialResultTypeNames = mContext.getResources().getStringArray(R.array.matchSpecialResultTypeNamesSpecialRating);
            specialResultTypeValues = mContext.getResources().getIntArray(R.array.matchSpecialResultTypeValuesSpecialRating);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.match_result_reporting, container, false);
        // onDataSetChanged later hides this indicator and makes the list visible.
        progressIndicator = mRootView.findViewById(R.id.progress_indicator);
        mList = (RecyclerView) mRootView.findViewById(R.id.listView);
        mList.setHasFixedSize(false);

        LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(llm);

        DFBRecyclerDividerHelper.withListLastHidden(mContext).build(mList);

        mAdapter = new ResultReportAdapter(
                mContext,
                mIsSpecialRating,
                mIsSpecialRatingWithResult,
                mIsLiveticker
        );

        // Daten setzen
        if(!mIsLiveticker) {
            // In liveticker mode the adapter receives the stored result data instead of the match
            // details.
            mAdapter.setMatchDetails(mStorage.loadMatchDetails());
        } else {
            mAdapter.setMatchResults(mStorage.loadMatchResultData());
        }

        // Buttons verbinden
        if(!mIsSpecialRating && !mIsSpecialRatingWithResult) {
            // In the special-rating modes neither the save listener nor the header dialog is
            // attached, so that mode has no path to postMatchResult in this class.
            mAdapter.setOnButtonBarClickListener(saveMatchReportResultListener);
            mAdapter.setOnHeaderClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This branch only runs in normal mode, so the dialog's positions match
                    // specialResultTypeValues as loaded in onCreate, and which is passed on as an
                    // index into it.
                    new DFBAlertDialogBuilder(mContext)
                            .setPreselectedPosition(mCurrentSpecialResultTypeSelection)
                            .setRobotoText(true)
                            .setItems(R.array.matchSpecialResultTypeNames, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    changeSpecialResult(which);
                                }
                            })
                            .show();
                }
            });
        }

        mList.setAdapter(mAdapter);
        return mRootView;
    }

    /**
     * The listener may stay null, and the callback checks for that before using it.
     */
    public void setRefreshTableInfoListener(RefreshMatchListener refreshMatchListener) {
        mRefreshMatchListener = refreshMatchListener;
    }

    /**
     * Runs when the data changes and is also called directly by the callback after a save or a
     * reload, each time re-initialising the adapter.
     */
    @Override
    public void onDataSetChanged() {
        mList.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        onInitResultReport();
    }

    @Override
    public void onDataSetInvalidated() {

    }

    /**
     * Normal mode: a negative stored reason is mapped to its header position before initNewMatch,
     * while a positive one is applied only after initNewMatch and only outside liveticker mode. A
     * reason of exactly 0 is applied by neither branch. The rights check deactivates the report
     * when reporting is not allowed or the match was cancelled by the manager, and in the second
     * case shows an info message instead of an error.
     */
    private void onInitResultReport() {
        if(!mIsSpecialRating && !mIsSpecialRatingWithResult) {
            MatchDetailsVo match = mStorage.loadMatchDetails();
            if (match.getCancellationReasonId() < 0) initCancellationReasonId(match);
            mAdapter.setIsLiveticker(mIsLiveticker);
            mAdapter.initNewMatch();
            if(!mIsLiveticker && match.getCancellationReasonId()>0) initCancellationReasonId(match);
            if (mDoCheckRights) {
                if (!match.isReportingResultAllowed()) {
                    mAdapter.deactivateResultReport();
                    DFBSnack.error(mRootView, R.string.errorMatchNoRights);
                } else if (match.isCancelledByManager()) {
                    mAdapter.deactivateResultReport();
                    DFBSnack.info(mRootView, R.string.infoMatchResultCancelledByManager);
                }
            }
        } else {
            mAdapter.setIsLiveticker(false);
            mAdapter.initNewMatch();
        }
    }

    /**
     * Linear search for the stored reason in specialResultTypeValues, where the first match wins.
     * For example, a stored value found at index 3 shows position 3 in the header and copies the
     * value into cancellationReasonId.
     */
    private void initCancellationReasonId(MatchDetailsVo match) {
        int pos = -1;
        for(int i = 0; i < specialResultTypeValues.length; i++) {
            if (specialResultTypeValues[i] == (match.getCancellationReasonId())) {
                pos = i;
                break;
            }
        }
        // unknown reason: leave the current selection untouched
        if (pos < 0) {
            return;
        }
        setCancelationReasonByPos(pos);
        // The field is set only after a successful lookup, so an unknown reason keeps the previous
        // id.
        cancellationReasonId = match.getCancellationReasonId();
    }

    /**
     * Translates a position into adapter state. In the special-rating modes only position 0 counts
     * as no cancellation. In normal mode positions 0, 1 and 2 are no cancellation, with flags
     * (false,false), (true,false) and (true,true), and any higher position marks a cancellation.
     */
    private void setCancelationReasonByPos(int which) {
        if(mAdapter != null) {
            if(mIsSpecialRating || mIsSpecialRatingWithResult) {
                if(which == 0) {
                    mAdapter.notifyCancellationNotSelected(false, false);
                } else {
                    mAdapter.notifyCancellationSelected();
                }
            } else {
                // changeSpecialResult maps -2 to position 1 and -3 to position 2, so the two flags
                // line up with the after-regular-time and after-extra-time fields that the save
                // check requires for those ids.
                if(which == 0 || which == 1 || which == 2) {
                    mAdapter.notifyCancellationNotSelected(which == 1 || which == 2, which == 2);
                } else {
                    mAdapter.notifyCancellationSelected();
                }
            }
        }
        // Stored so that the header dialog opens with this entry preselected, and which must also
        // be a valid index into specialResultTypeNames.
        mCurrentSpecialResultTypeSelection = which;
        mAdapter.setHeaderText(specialResultTypeNames[which]);
    }

    /**
     * The id is stored before any confirmation. For a cancellation the items are scanned for any
     * non-empty home or away value, and the loop stops as soon as one is found. If nothing was
     * entered the header changes at once; otherwise it changes only after the user confirms with
     * OK.
     */
    private void changeSpecialResult(final int which) {
        cancellationReasonId = specialResultTypeValues[which];
        if(cancellationReasonId > 0) {
            List<MatchResultItem> items = mAdapter.getItems();
            boolean hasResults = false;
            for (int i = 0, n = items.size(); i < n && !hasResults; i++) {
                MatchResultItem item = items.get(i);
                hasResults |= !TextUtils.isEmpty(item.getHomeResult());
                hasResults |= !TextUtils.isEmpty(item.getAwayResult());
            }

            if (!hasResults) {
                setCancelationReasonByPos(which);
            } else {
                new DFBAlertDialogBuilder(mContext)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which1) {
                                // Uses the captured outer which, not which1, which is the button
                                // index of the confirmation dialog.
                                setCancelationReasonByPos(which);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.buttonCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        })
                        .setTitle(R.string.commonTitleInfo)
                        .setMessage(R.string.infoMatchResultSpecialResult)
                        .show();
            }
        } else {
            // Non-positive ids are mapped by value rather than by the dialog position: -2 gives
            // position 1, -3 gives position 2, and anything else, including -1 and 0, gives
            // position 0.
            if (cancellationReasonId == -2) {
                setCancelationReasonByPos(1);
            } else if (cancellationReasonId == -3) {
                setCancelationReasonByPos(2);
            } else {
                setCancelationReasonByPos(0);
            }
        }
    }

    /**
     * The save handler first collects the values, then checks the required fields, then checks
     * plausibility, and posts only if all of these pass.
     */
    private OnButtonBarClickListener saveMatchReportResultListener = new OnButtonBarClickListener() {
        @Override
        public void onPositiveClick(final View v) {
            Integer goalsAtHalfTimeHome = null, goalsAtHalfTimeAway = null;
            Integer goalsAfterRegularTimeHome = null, goalsAfterRegularTimeAway = null;
            Integer goalsAfterExtraTimeHome = null, goalsAfterExtraTimeAway = null;
            Integer goalsHome = null, goalsAway = null;
            Integer yellowCardsHome = null, yellowCardsAway = null;
            Integer yellowRedCardsHome = null, yellowRedCardsAway = null;
            Integer redCardsHome = null, redCardsAway = null;
            Integer timePenaltiesHome = null, timePenaltiesAway = null;
            Integer unsportsmanlikeHome = null, unsportsmanlikeAway = null;

            // For a cancellation reason of 0 or more no item is read, so every value stays null.
            if(cancellationReasonId < 0) {
                List<MatchResultItem> items = mAdapter.getItems();
                for (int i = 0, size = items.size(); i < size; i++) {
                    MatchResultItem item = items.get(i);

                    String home = item.getHomeResult();
                    String away = item.getAwayResult();
                    // Items with both sides null are skipped, while an empty string still enters
                    // the switch and becomes null through isEmpty.
                    if (home == null && away == null)
                        continue;

                    switch (item.getType()) {
                        case HALFTIME_GOALS:
                            // Integer.valueOf throws NumberFormatException on non-numeric text,
                            // and nothing in this handler catches it. A later item of the same
                            // type overwrites an earlier one.
                            goalsAtHalfTimeHome = !TextUtils.isEmpty(home) ? Integer.valueOf(home) : null;
                            goalsAtHalfTimeAway = !TextUtils.isEmpty(away) ? Integer.valueOf(away) : null;
                            break;
                        case GOALS:
                            goalsHome = !TextUtils.isEmpty(home) ? Integer.valueOf(home) : null;
                            goalsAway = !TextUtils.isEmpty(away) ? Integer.valueOf(away) : null;
                            break;
                        case AFTER_EXTRA_TIME:
                            goalsAfterExtraTimeHome = !TextUtils.isEmpty(home) ? Integer.valueOf(home) : null;
                            goalsAfterExtraTimeAway = !TextUtils.isEmpty(away) ? Integer.valueOf(away) : null;
                            break;
                        case AFTER_REGULAR_TIME:
                            goalsAfterRegularTimeHome = !TextUtils.isEmpty(home) ? Integer.valueOf(home) : null;
                            goalsAfterRegularTimeAway = !TextUtils.isEmpty(away) ?  Integer.valueOf(away) : null;
                            break;
                        case YELLOW_CARDS:
                            yellowCardsHome = !TextUtils.isEmpty(home) ? Integer.valueOf(home) : null;
                            yellowCardsAway = !TextUtils.isEmpty(away) ? Integer.valueOf(away) : null;
                            break;
                        case YELLOW_RED_CARDS:
                            yellowRedCardsHome = !TextUtils.isEmpty(home) ? Integer.valueOf(home) : null;
                            yellowRedCardsAway = !TextUtils.isEmpty(away) ? Integer.valueOf(away) : null;
                            break;
                        case RED_CARDS:
                            redCardsHome = !TextUtils.isEmpty(home) ? Integer.valueOf(home) : null;
                            redCardsAway = !TextUtils.isEmpty(away) ? Integer.valueOf(away) : null;
                            break;
                        case TIME_PENALTIES:
                            timePenaltiesHome = !TextUtils.isEmpty(home) ? Integer.valueOf(home) : null;
                            timePenaltiesAway = !TextUtils.isEmpty(away) ? Integer.valueOf(away) : null;
                            break;
                        case UNSPORTSMANLIKE_CONDUCTS:
                            unsportsmanlikeHome = !TextUtils.isEmpty(home) ? Integer.valueOf(home) : null;
                            unsportsmanlikeAway = !TextUtils.isEmpty(away) ? Integer.valueOf(away) : null;
                            break;
                        default:
                            break;
                    }
                }
            }

            // Überprüfung auf Vorhandensein der Pflichtangaben
            if (cancellationReasonId == -1 && (goalsAtHalfTimeHome == null || goalsAtHalfTimeAway == null || goalsHome == null || goalsAway == null)) {
                new DFBAlertDialogBuilder(mContext).showError(R.string.errorSavingMatchResultMinParams);
            } else if(cancellationReasonId == -2 && (goalsAtHalfTimeHome == null || goalsAtHalfTimeAway == null || goalsAfterRegularTimeHome == null || goalsAfterRegularTimeAway == null || goalsHome == null || goalsAway == null)) {
                new DFBAlertDialogBuilder(mContext).showError(R.string.errorSavingMatchResultMinParamsRegularTime);
            } else if(cancellationReasonId == -3 && (goalsAtHalfTimeHome == null || goalsAtHalfTimeAway == null || goalsAfterRegularTimeHome == null || goalsAfterRegularTimeAway == null || goalsAfterExtraTimeHome == null || goalsAfterExtraTimeAway == null || goalsHome == null || goalsAway == null)) {
                new DFBAlertDialogBuilder(mContext).showError(R.string.errorSavingMatchResultMinParamsExtraTime);
            // Überprüfung auf Plausibilität des Ergebnisses
            } else if(!areResultsPlausible(cancellationReasonId, goalsAtHalfTimeHome, goalsAtHalfTimeAway, goalsAfterRegularTimeHome, goalsAfterRegularTimeAway, goalsAfterExtraTimeHome, goalsAfterExtraTimeAway, goalsHome, goalsAway)) {
                new DFBAlertDialogBuilder(mContext).showError(R.string.errorSavingMatchResultResultsNotPlausible);
            } else {
                // The details are reloaded from storage and then modified. A positive reason
                // removes both result objects; otherwise one MatchResultVo per side is built with
                // three constructor arguments left null. An id of 0 passes every check and is
                // posted with result objects whose values are all null.
                MatchDetailsVo matchDetailsCopy = mStorage.loadMatchDetails();
                if (cancellationReasonId > 0) {
                    matchDetailsCopy.setResultHome(null);
                    matchDetailsCopy.setResultAway(null);
                } else {
                    MatchResultVo resultHome = new MatchResultVo(goalsHome, goalsAtHalfTimeHome, goalsAfterRegularTimeHome, goalsAfterExtraTimeHome, null, null, null, yellowCardsHome, yellowRedCardsHome, redCardsHome, timePenaltiesHome, unsportsmanlikeHome);
                    MatchResultVo resultAway = new MatchResultVo(goalsAway, goalsAtHalfTimeAway, goalsAfterRegularTimeAway, goalsAfterExtraTimeAway, null, null, null, yellowCardsAway, yellowRedCardsAway, redCardsAway, timePenaltiesAway, unsportsmanlikeAway);
                    matchDetailsCopy.setResultHome(resultHome);
                    matchDetailsCopy.setResultAway(resultAway);
                }
                matchDetailsCopy.setCancellationReasonId(cancellationReasonId);
                ServiceManager.getInstance(mContext).postMatchResult(getCallback(), mMatchId, matchDetailsCopy, mIsLiveticker);
                // Progress is shown after the request is issued, and the callback hides it again.
                setProgress(true);
            }
        }

        @Override
        public void onNegativeClick(final View v) {
            // Discards nothing explicitly; it re-runs the same initialisation as a data refresh,
            // including the rights check while mDoCheckRights is true.
            onInitResultReport();
        }
    };

    /**
     * Only negative ids are checked, and any other id is plausible. Relational operators unbox the
     * Integers, while equals compares the values, since == on Integer objects would compare
     * references outside the cached range.
     */
    private boolean areResultsPlausible(int cancellationReasonId, Integer goalsAtHalfTimeHome, Integer goalsAtHalfTimeAway, Integer goalsAfterRegularTimeHome, Integer goalsAfterRegularTimeAway, Integer goalsAfterExtraTimeHome, Integer goalsAfterExtraTimeAway, Integer goalsHome, Integer goalsAway) {
        if(cancellationReasonId < 0) {
            if (cancellationReasonId == (-2)) {
                // For -2 the regular-time goals must be at least the half-time goals, must be a
                // draw, and the final goals must be at least both. Example: half-time 1:0, regular
                // time 2:2, final 4:3 passes, while regular time 2:1 fails because it is not a
                // draw.
                return !(goalsAfterRegularTimeHome < goalsAtHalfTimeHome ||
                        goalsAfterRegularTimeAway < goalsAtHalfTimeAway ||
                        !goalsAfterRegularTimeHome.equals(goalsAfterRegularTimeAway) ||
                        goalsHome < goalsAtHalfTimeHome ||
                        goalsAway < goalsAtHalfTimeAway ||
                        goalsHome < goalsAfterRegularTimeHome ||
                        goalsAway < goalsAfterRegularTimeAway);
            } else if (cancellationReasonId == (-3)) {
                // For -3 the same rules hold, plus extra time must be at least half-time and
                // regular time, the final must be at least extra time, and the final must not be a
                // draw. Example: 0:0, 1:1, 2:2, 5:4 passes, while a final of 3:3 fails.
                return !(goalsAfterRegularTimeHome < goalsAtHalfTimeHome ||
                        goalsAfterRegularTimeAway < goalsAtHalfTimeAway ||
                        !goalsAfterRegularTimeHome.equals(goalsAfterRegularTimeAway) ||
                        goalsAfterExtraTimeHome < goalsAtHalfTimeHome ||
                        goalsAfterExtraTimeAway < goalsAtHalfTimeAway ||
                        goalsAfterExtraTimeHome < goalsAfterRegularTimeHome ||
                        goalsAfterExtraTimeAway < goalsAfterRegularTimeAway ||
                        goalsHome < goalsAtHalfTimeHome ||
                        goalsAway < goalsAtHalfTimeAway ||
                        goalsHome < goalsAfterRegularTimeHome ||
                        goalsAway < goalsAfterRegularTimeAway ||
                        goalsHome < goalsAfterExtraTimeHome ||
                        goalsAway < goalsAfterExtraTimeAway ||
                        goalsHome.equals(goalsAway));
            } else {
                // Any other negative id only requires the final goals to be at least the half-time
                // goals on each side, so 2:1 at half-time with a final of 1:3 fails.
                return !(goalsHome < goalsAtHalfTimeHome || goalsAway < goalsAtHalfTimeAway);
            }
        }
        return true;
    }

    /**
     * A new receiver is built for each request. The reload started from the locked dialog uses
     * another one, so its RESULT_OK answer comes back through this same switch.
     */
    private ResultReceiver getCallback() {
        return new DfbnetResultReceiver(mContext, this) {
            @Override
            protected void onReceiveDfbnetResult(final int resultCode, final Bundle resultData) {
                switch(resultCode) {
                    // match result locked
                    case Constants.RESULT_SERVICE_LOCKED:
                        // setProgress(false) below runs after this dialog appears, so progress is
                        // hidden while the dialog is shown and the reload button shows it again.
                        new DFBAlertDialogBuilder(mContext)
                                .setPositiveButton(R.string.buttonReload, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        setProgress(true);
                                        // Liveticker mode is left before the reload, so the screen
                                        // continues with the match details.
                                        mIsLiveticker = false;
                                        ServiceManager.getInstance(mContext).retrieveMatchDetails(getCallback(), mMatchId, false);
                                    }
                                })
                                .setNegativeButton(R.string.buttonCancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .showWarning(R.string.errorSavingMatchResultLocked);
                        break;
                    // match result saved
                    case Constants.RESULT_SAVE_OK:
                        DFBSnack.success(mRootView, R.string.infoMatchResultSaved);
                        mIsLiveticker = false;
                        // Rights messages are suppressed for the re-initialisation that
                        // onDataSetChanged triggers right after.
                        mDoCheckRights = false;
                        onDataSetChanged();
                        if(mRefreshMatchListener != null) {
                            mRefreshMatchListener.refreshTable();
                            mRefreshMatchListener.refreshInfos();
                        }
                        break;
                    // match details reloaded
                    case Constants.RESULT_OK:
                        // The reloaded details are applied by running the normal data-changed
                        // path.
                        onDataSetChanged();
                        break;
                }
                // Runs for every result code, including codes that no case handles, so progress
                // never stays up after an answer.
                setProgress(false);
            }

            @Override
            protected void onDialogClose(final int resultCode, final Bundle resultData) {
                // Also hides progress when the receiver reports that its dialog was closed.
                setProgress(false);
            }
        };
    }

    /**
     * The dialog is not cancelable (see onCreate), so only this method hides it. Dismissing only
     * while it is showing lets both callback paths call this with false without harm.
     */
    private void setProgress(boolean show) {
        if(show) {
            mProgressDialog.show();
        } else if(mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
