/*
 * Abstract match header that fills team names, club logos and the score from the subclass's
 * getData, and animates them as the stage collapses. onCreateView inflates the team layout into
 * its stub, caches the views, hides the teams and the score, and calls refreshStage. refreshStage
 * shows either a score text or a special icon for a rating or a cancellation. The first call fades
 * the chosen view in; later calls cross-fade only when that choice changes. onStageResizing fades
 * names and halftime text at a threshold, scales and moves the logos and score, and keeps the
 * resulting text size in mTextSizeCurrent so the next refresh reapplies it.
 */
package de.galveno.egmmobil.lib.ui.match;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.util.DFBImageLoader;
import de.galveno.egmmobil.lib.model.MatchStageInfo;
import de.galveno.egmmobil.lib.ui.helper.StageFragment;
import de.galveno.egmmobil.lib.util.DFBAnimationHelper;
import de.galveno.egmmobil.lib.vo.TeamVo;

public abstract class MatchStageFragmentNew extends StageFragment{

	private TextView mHomeName, mAwayName, mResult, mResultHalftime;
	private ImageView mHomeIcon, mAwayIcon, mResultIcon;
	private RelativeLayout mMatchTeams;

	/**
	 * May return null, in which case refreshStage changes nothing.
	 */
	protected abstract MatchStageInfo getData();

	/**
	 * Gates both the halftime text and every animation of the halftime view.
	 */
	protected abstract boolean showHalftimeResult();

	private DFBImageLoader mImageLoader;
	/**
	 * mTextSize is the score's size read right after inflation and is the full-size base for
	 * scaling; mTextSizeCurrent is the size last set by resizing.
	 */
	private float mTextSize, mTextSizeCurrent;
	/**
	 * Reset in onCreateView, so every newly created view gets the fade-in path again.
	 */
	private boolean mIsFirstRefresh = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = DFBImageLoader.getInstance(mContext);
        // Starting size in pixels, applied by refreshStage until the first resize replaces it.
        mTextSizeCurrent = mContext.getResources().getDimensionPixelSize(R.dimen.matchResultDefaultTextSize);
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The stub is replaced by the dark team layout, and inflate returns that layout's root,
		// cast to RelativeLayout.
		ViewStub viewStubTeams = (ViewStub) mRootView.findViewById(R.id.match_teams);
        viewStubTeams.setLayoutResource(R.layout.inc_match_teams_dark);
        mMatchTeams = (RelativeLayout) viewStubTeams.inflate();

        View home = mRootView.findViewById(R.id.team_home);
        View away = mRootView.findViewById(R.id.team_away);
        mHomeIcon = (ImageView) home.findViewById(R.id.icon1);
        mHomeName = (TextView) home.findViewById(R.id.name);
        mAwayIcon = (ImageView) away.findViewById(R.id.icon1);
        mAwayName = (TextView) away.findViewById(R.id.name);
        mResultIcon = (ImageView) mRootView.findViewById(R.id.result_report_icon);
        mResult = (TextView) mRootView.findViewById(R.id.match_result);
        mResultHalftime = (TextView) mRootView.findViewById(R.id.match_result_halftime);
        // Read before any resize shrinks the text, so it stays the full-size reference for
        // handleScaleOnMajors.
        mTextSize = mResult.getTextSize();

		// Both start transparent so that the first refreshStage can fade them in.
		mMatchTeams.setAlpha(0.0f);
		mResult.setAlpha(0.0f);
		mIsFirstRefresh = true;

        refreshStage();
		return mRootView;
	}

    protected void refreshUI() {
        refreshStage();
    }

    /**
     * Records whether the icon, rather than the score text, is shown now; refreshStage compares it
     * with the new choice to decide whether to cross-fade.
     */
    private boolean isSpecialResultIconVisible = false;
	protected void refreshStage() {

		MatchStageInfo info = getData();
		if (info == null) {
			return;
		}
        // true means the icon replaces the score text, false means the score text is shown.
        boolean display = true;
		TeamVo home = info.getTeamHome();
		if (home != null) {
			mHomeName.setText(home.getName());
			mImageLoader.setClubLogo(home.getLogoUrl(), mHomeIcon, home.isLogoAvailable());
		}
		TeamVo away = info.getTeamAway();
		if (away != null) {
			mAwayName.setText(away.getName());
			mImageLoader.setClubLogo(away.getLogoUrl(), mAwayIcon, away.isLogoAvailable());
		}

		Integer homeGoals = info.getGoalsHome();
		Integer awayGoals = info.getGoalsAway();
		Integer homeHalftimeGoals = info.getGoalsAtHalfTimeHome();
		Integer awayHalftimeGoals = info.getGoalsAtHalfTimeAway();
        // Reapplies the size from the last resize, so a refresh while collapsed keeps the shrunken
        // score.
        mResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeCurrent);
        // A rating name wins over any goals; for example, with a rating name and a 2:1 score the
        // rating icon is chosen and the score text is not updated.
        if (!TextUtils.isEmpty(info.getSpecialRatingTypeName())) {
            mResultIcon.setImageResource(R.drawable.ic_match_rating_light);
            display = true;      // isSpecialResultIconVisible is set at the bottom
        } else {
            // A score needs both goal values; halftime text needs the subclass's permission plus
            // both halftime values, otherwise its placeholder is shown.
            if ((homeGoals != null) && (awayGoals != null)) {
                mResult.setText(mContext.getString(R.string.commonResult, homeGoals.toString(), awayGoals.toString()));

                boolean displayHalftimeResult = (showHalftimeResult() && (homeHalftimeGoals != null) && (awayHalftimeGoals != null));
                if (displayHalftimeResult) {
                    mResultHalftime.setText(mContext.getString(R.string.commonResultHalftime, homeHalftimeGoals.toString(), awayHalftimeGoals.toString()));
                } else {
                    mResultHalftime.setText(mContext.getString(R.string.commonMatchResultHalftimeEmpty));
                }
                display = false;

            } else if (info.isCancelledByManager() || (info.getCancellationReasonId() > 0)) {
                mResultIcon.setImageResource(R.drawable.ic_match_cancellation_light);
                display = true;     // isSpecialResultIconVisible is set at the bottom
            } else {
                // With neither a score nor a cancellation, placeholders are shown in the score
                // view itself, not an icon.
                mResult.setText(mContext.getString(R.string.commonMatchResultEmpty));
                mResultHalftime.setText(mContext.getString(R.string.commonMatchResultHalftimeEmpty));
                display = false;
            }
        }

		// On the first refresh the visibilities are set directly and only the chosen view fades
		// in; halftime text joins only when the score is shown.
		if (mIsFirstRefresh) {
			mIsFirstRefresh = false;

			DFBAnimationHelper.setViewAlphaAnimated(mMatchTeams, true);
			mResult.setVisibility(display ? View.GONE : View.VISIBLE);
			mResultIcon.setVisibility(display ? View.VISIBLE : View.GONE);
            isSpecialResultIconVisible = display;
			DFBAnimationHelper.setViewAlphaAnimated(display ? mResultIcon : mResult, true, true);
            if (showHalftimeResult() && !display) {
                DFBAnimationHelper.setViewAlphaAnimated(mResultHalftime, true, true);
            }
        } else if (display != isSpecialResultIconVisible) {
            isSpecialResultIconVisible = display;
            if (display) {
                DFBAnimationHelper.toggleViewAlphaAnimated(mResult, mResultIcon, true);
                if (showHalftimeResult()) {
                    DFBAnimationHelper.setViewAlphaAnimated(mResultHalftime, false, true);
                }
            } else {
                DFBAnimationHelper.toggleViewAlphaAnimated(mResultIcon, mResult, true);
                if (showHalftimeResult()) {
                    DFBAnimationHelper.setViewAlphaAnimated(mResultHalftime, true, true);
                }
            }
        }

	}


    @Override
    public void onStageResizing(float percentage) {
        // invert the resize ratio
        float alpha = 1f - percentage;

        // For example, percentage 0.4 gives alpha 0.6, which is at or below 0.7, so the names fade
        // out.
        handleAlphaOnMinors(alpha);
        handleScaleOnMajors(alpha);
    }


    /**
     * Ensures fade animations start only when alpha crosses 0.7, not on every resize event.
     */
    private boolean mIsMinorsVisible = true;

    /**
     * Going from 0.8 to 0.65 fades the names out once; a further drop to 0.5 starts nothing,
     * because mIsMinorsVisible is already false.
     */
    private void handleAlphaOnMinors(float alpha) {

        // handle alpha in minor-section
        if (alpha <= 0.7 && mIsMinorsVisible) {
            DFBAnimationHelper.startAlphaAnimation(mHomeName, false);
            DFBAnimationHelper.startAlphaAnimation(mAwayName, false);
            if (showHalftimeResult()) {
                DFBAnimationHelper.startAlphaAnimation(mResultHalftime, false);
            }
            mIsMinorsVisible = false;
        } else if (alpha > 0.7 && !mIsMinorsVisible) {
            DFBAnimationHelper.startAlphaAnimation(mHomeName, true);
            DFBAnimationHelper.startAlphaAnimation(mAwayName, true);
            if (showHalftimeResult()) {
                DFBAnimationHelper.startAlphaAnimation(mResultHalftime, true);
            }
            mIsMinorsVisible = true;
        }
    }

    /**
     * The two logos use opposite offsets of 160 and -160 so they move as a mirrored pair, and the
     * score is offset on the second axis and scaled with factor 0.6, all driven by the same alpha.
     */
    private void handleScaleOnMajors(float alpha) {
        // handle scale and position in major-section
        DFBAnimationHelper.setPercentageDependetScale(mHomeIcon, 0.5f, alpha);
        DFBAnimationHelper.setPercentageDependetPositon(mHomeIcon, 160, 0, alpha);
        DFBAnimationHelper.setPercentageDependetScale(mAwayIcon, 0.5f, alpha);
        DFBAnimationHelper.setPercentageDependetPositon(mAwayIcon, -160, 0, alpha);
        DFBAnimationHelper.setPercentageDependetPositon(mResult, 0, 30, alpha);
        // The returned size is saved so that refreshStage, which resets the text size, does not
        // undo the collapse.
        mTextSizeCurrent = DFBAnimationHelper.setPercentageDependetTextSizeMultiplier(mResult, mTextSize, 0.6f, alpha);
    }


}
