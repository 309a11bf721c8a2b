/*
 * Shows the officials of one match: a list of referees, a separate observer row, a row that mails
 * the whole team, a confirm button and the current user's evaluation. The view starts in a loading
 * state. onDataSetChanged loads the stored match details and rebuilds every row in refreshUI. The
 * confirm button posts an assignment confirmation and shows a blocking progress dialog. The result
 * receiver then shows a success message, or on RESULT_REFCONFIRM_OK fetches the match details
 * again, and hides the dialog.
 */
package de.galveno.egmmobil.lib.ui.match;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.MatchOfficialsTeamListAdapter;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.MatchTickerInfo;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.ScrollTabFragment;
import de.galveno.egmmobil.lib.ui.viewholder.MatchOfficialRowViewHolder;
import de.galveno.egmmobil.lib.ui.views.TransProgressDialog;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBActionHelper;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.vo.MatchDetailsVo;
import de.galveno.egmmobil.lib.vo.RefereeVo;

import java.util.ArrayList;
import java.util.List;

public class MatchOfficialsTeamFragment extends ScrollTabFragment {
    private View mRootView;
    private View mContent;
    private View mProgressIndicator;
    private NestedScrollView mScrollView;
    private RecyclerView mList;
    private LinearLayoutManager mLayoutManager;

    private String mMatchId;
    private MatchDetailsVo mMatchDetails;
    private PersistenceFacade mStorage;

    private View mLastRowDivider;

    // Observer row
    private MatchOfficialRowViewHolder vhObserver;

    // Team contact row
    private MatchOfficialRowViewHolder vhTeamContact;

    // Referee confirm row
    private RefereeVo mCurrentReferee;
    /**
     * Shown only for the current user's unconfirmed assignment; its click reads mCurrentReferee,
     * which refreshUI sets but never clears.
     */
    private Button mRefereeConfirmButton;

    // Evaluation row
    private View mEvaluationGroup;
    private TextView mEvaluationNumber;

    // List Adapter
    private MatchOfficialsTeamListAdapter mAdapter;

    /**
     * Shown while a confirmation is being posted and dismissed through setProgress(false) from the
     * result receiver.
     */
    private TransProgressDialog mProgressDialog;

    public static MatchOfficialsTeamFragment newInstance(String matchId) {
        MatchOfficialsTeamFragment mtff = new MatchOfficialsTeamFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreate.
        args.putString("matchId", matchId);
        mtff.setArguments(args);
        return mtff;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mMatchId = args.getString("matchId", mMatchId);
        }

        mStorage = PersistenceFacadeFactory.getInstance(getActivity());

        mProgressDialog = new TransProgressDialog(getActivity());
        // The user cannot cancel the dialog, so only setProgress(false) hides it.
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getActivity().getWindow();
        // Keeps the soft keyboard hidden each time the page resumes.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.officials_team, container, false);

        mScrollView = mRootView.findViewById(R.id.scroller);
        mContent = mRootView.findViewById(R.id.content);
        mProgressIndicator = mRootView.findViewById(R.id.progress_indicator);

        mList = mRootView.findViewById(R.id.referee_list);
        // Nested scrolling is turned off so the list scrolls with the surrounding NestedScrollView
        // instead of on its own.
        mList.setHasFixedSize(true);
        mList.setNestedScrollingEnabled(false);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mList.setLayoutManager(mLayoutManager);
        mAdapter = new MatchOfficialsTeamListAdapter(getActivity());
        mList.setAdapter(mAdapter);

        // Observer
        vhObserver = new MatchOfficialRowViewHolder(mRootView.findViewById(R.id.row_referee_observer), false);

        // Team contact row
        vhTeamContact = new MatchOfficialRowViewHolder(mRootView.findViewById(R.id.row_team), false);

        // Referee confirm row
        mRefereeConfirmButton = mRootView.findViewById(R.id.buttonRefereeConfirm);

        // Evaluation row
        mLastRowDivider = mRootView.findViewById(R.id.lastrow_divider);
        mEvaluationGroup = mRootView.findViewById(R.id.groupEvaluation);
        mEvaluationNumber = mRootView.findViewById(R.id.evaluationNumber);

        // The loading state lasts until onDataSetChanged swaps the indicator for the content.
        mProgressIndicator.setVisibility(View.VISIBLE);
        mContent.setVisibility(View.GONE);

        return mRootView;
    }

    /*
     * Current dataTypes:
     *  - MatchDetailsVo
     */
    @Override
    public void onDataSetChanged() {
        // Content is shown even when this returns null; refreshUI then leaves every row as it was.
        mMatchDetails = mStorage.loadMatchDetails();

        refreshUI();

        mProgressIndicator.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataSetInvalidated() {
    }

    private View.OnClickListener getOnClickListener(final RefereeVo item) {
        // The mail subject comes from the current match details and is null when there are none.
        return MatchListFragment.ContactOfficialHelper.getOnClickListener(getActivity(), R.string.dialogTitleContactReferee, item.getPhoneNumber(), item.getEmail(), getMatchMailSubject());
    }

    private void refreshUI() {
        if (mMatchDetails == null) return;

        // Optional rows are reset before each rebuild so nothing from earlier details remains.
        mRefereeConfirmButton.setVisibility(View.GONE);
        mLastRowDivider.setVisibility(View.GONE);
        mEvaluationGroup.setVisibility(View.GONE);
        mAdapter.clear();

        List<RefereeVo> it = mMatchDetails.getReferees();
        // With no referees, the method returns before the team row, the confirm button and the
        // observer visibility are touched, so these keep their earlier state.
        if (it == null || it.isEmpty()) {
            mAdapter.notifyDataSetChanged();
            return;
        }

        mAdapter.setMatchMailSubject(getMatchMailSubject());

        boolean isCurrentUserObserver = false;

        final List<String> refMails = new ArrayList<>();

        boolean isConfirmed = false;
        String evaluation = null;

        MatchOfficialRowViewHolder vh = null;

        for (RefereeVo vo : it) {
            if (vo.isCurrentUser()) {
                // If several entries are marked as the current user, the last one decides the
                // confirmation and the evaluation.
                mCurrentReferee = vo;
                isConfirmed = vo.isConfirmed();
                evaluation = vo.getEvaluation();
            }

            // Resetting here means vh is non-null after the loop only if the final entry was the
            // observer.
            vh = null;

            if (vo.getRoleId() == Constants.REFEREE_ROLE_REFEREE_OBSERVER) {
                vh = vhObserver;
                vhObserver.rowDivider.setVisibility(View.INVISIBLE);
                // Each observer entry overwrites this flag, so the last observer entry decides it.
                isCurrentUserObserver = vo.isCurrentUser();
            } else {
                mAdapter.addItem(vo);
            }

            String mail = vo.getEmail();
            // Observer addresses (role 5) are not collected. The current user's address and
            // empty addresses are never collected.
            if (!TextUtils.isEmpty(mail) && !vo.isCurrentUser() && vo.getRoleId() != Constants.REFEREE_ROLE_REFEREE_OBSERVER) {
                refMails.add(mail);
            }

            // Bind and add click listeners
            if (vh != null) {
                // Only other officials get a contact listener; the user's own row does not.
                vh.bind(vo);
                if (!vo.isCurrentUser()) {
                    vh.contactButton.setOnClickListener(getOnClickListener(vo));
                }
            }
        }
        mAdapter.notifyDataSetChanged();

        // Notify team
        vhTeamContact.bind(refMails);
        // The listener captures refMails. For example, with a referee and two assistants where the
        // current user is one assistant, a click addresses the other two, provided both have an
        // email.
        vhTeamContact.contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DFBActionHelper.openMail(getActivity(), refMails.toArray(new String[0]), null, null, getMatchMailSubject());
            }
        });

        // Show bottom divider depending on "notify team"
        if (vh != null) { // Only set when the last referee was the observer
            // The divider under the observer row is visible only while the team contact row is
            // shown.
            vh.rowDivider.setVisibility((vhTeamContact.isShown()) ? View.VISIBLE : View.INVISIBLE);
        }

        // Add referee confirm button
        if (mCurrentReferee != null && !isConfirmed) {
            // The click posts the current referee's match official id and shows the progress
            // dialog until the receiver answers.
            mRefereeConfirmButton.setVisibility(View.VISIBLE);
            mRefereeConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setProgress(true);
                    ServiceManager.getInstance(getActivity()).postAssignmentConfirmation(getCallback(), mCurrentReferee.getMatchOfficialId());
                }
            });
        }

        // Hide the observer row if the match has not started and the current user is not the observer.
        if (!new MatchTickerInfo(mMatchDetails).isMatchStarted() && !isCurrentUserObserver) {
            // Before kickoff, the observer row is hidden unless the current user is the observer.
            vhObserver.setVisibility(false);
        }

        // Show evaluation
        if (!TextUtils.isEmpty(evaluation)) {
            // The divider and the evaluation group appear together, and only for a non-empty
            // evaluation.
            mLastRowDivider.setVisibility(View.VISIBLE);
            mEvaluationGroup.setVisibility(View.VISIBLE);
            mEvaluationNumber.setText(evaluation);
        }
    }

    private String getMatchMailSubject() {
        // Returns null when there are no match details, and both the list adapter and the contact
        // listeners accept it.
        if (mMatchDetails == null) return null;
        // Formats the subject from the home team name, the away team name, the kickoff date and
        // the kickoff time, in that order.
        return getString(
                R.string.contactRefereeTeamEmailSubject,
                mMatchDetails.getHomeTeam().getName(),
                mMatchDetails.getAwayTeam().getName(),
                mMatchDetails.getKickoffDate(),
                mMatchDetails.getKickoffTime());
    }

    private ResultReceiver getCallback() {
        return new DfbnetResultReceiver(getActivity(), this) {
            @Override
            protected void onDialogClose(int resultCode, Bundle resultData) {
                // Closing the result dialog also hides the progress dialog.
                setProgress(false);
            }

            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
                if (resultCode == Constants.RESULT_OK) {
                    DFBSnack.success(mRootView, R.string.refereeConfirmation, 0, true);
                } else if (resultCode == Constants.RESULT_REFCONFIRM_OK) {
                    // The new fetch uses a receiver of the same kind, so its RESULT_OK also shows
                    // the confirmation message.
                    ServiceManager.getInstance(MatchOfficialsTeamFragment.this.getActivity()).retrieveMatchDetails(getCallback(), mMatchId, false);
                }
                // Runs for every result code, so the progress dialog never stays open after a
                // result.
                setProgress(false);
            }
        };
    }

    private void setProgress(boolean visible) {
        if (visible) {
            mProgressDialog.show();
        } else if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
