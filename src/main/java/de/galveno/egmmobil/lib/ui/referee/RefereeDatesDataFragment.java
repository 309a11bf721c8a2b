/*
 * Shows the referee's stored availability: the maximum matches per week and per month and a
 * checkbox for each weekday. onCreateView inflates the layout, fills the two section headers and
 * caches the value views, but loads nothing itself. Data appears only when onDataSetChanged calls
 * refreshList, which reads a RefereeDatesVo from persistence and then swaps the progress indicator
 * for the content. It reports to the shared floating action button that it has no use for it.
 */
package de.galveno.egmmobil.lib.ui.referee;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.OnFragmentDataChanged;
import de.galveno.egmmobil.lib.interfaces.SharedFabInterface;
import de.galveno.egmmobil.lib.vo.RefereeDatesVo;

public class RefereeDatesDataFragment extends Fragment implements OnFragmentDataChanged, SharedFabInterface {

    private TextView mPerMonthView, mPerWeekView;
    private CheckBox mMonday, mTuesday, mWednesday, mThursday, mFriday, mSaturday, mSunday;
    private View mProgressIndicator;
    private View mContent;
    private View mRootView;

    /**
     * A null bundle is replaced by an empty one, so getArguments never returns null for instances
     * made here.
     */
    public static RefereeDatesDataFragment newInstance(Bundle b) {
        RefereeDatesDataFragment f = new RefereeDatesDataFragment();
        f.setArguments((b != null) ? b : new Bundle());
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Not attached here; the container owner adds the returned view.
		mRootView = inflater.inflate(R.layout.referee_dates_planning_data, container, false);
        mProgressIndicator = mRootView.findViewById(R.id.progress_indicator);
        mContent = mRootView.findViewById(R.id.content);


        // max matches
        View matches = mRootView.findViewById(R.id.title_max_matches);
        ((ImageView) matches.findViewById(R.id.groupIcon)).setImageResource(R.drawable.ic_calevent_1);
        ((TextView) matches.findViewById(R.id.groupTitle)).setText(R.string.refereeTitleMaxMatches);
        ((TextView) matches.findViewById(R.id.groupSubTitle)).setText(R.string.refereeDescMaxMatches);

        // weekdays
        View weekdays = mRootView.findViewById(R.id.title_weekdays);
        ((ImageView) weekdays.findViewById(R.id.groupIcon)).setImageResource(R.drawable.ic_calevent_2);
        ((TextView) weekdays.findViewById(R.id.groupTitle)).setText(R.string.refereeTitleWeekdaySchedule);
        ((TextView) weekdays.findViewById(R.id.groupSubTitle)).setText(R.string.refereeDescWeekdaySchedule);

        mPerWeekView = (TextView) mRootView.findViewById(R.id.per_week_value);
        mPerMonthView = (TextView) mRootView.findViewById(R.id.per_month_value);

        mMonday = (CheckBox) mRootView.findViewById(R.id.check_monday);
        mTuesday = (CheckBox) mRootView.findViewById(R.id.check_tuesday);
        mWednesday = (CheckBox) mRootView.findViewById(R.id.check_wednesday);
        mThursday = (CheckBox) mRootView.findViewById(R.id.check_thursday);
        mFriday = (CheckBox) mRootView.findViewById(R.id.check_friday);
        mSaturday = (CheckBox) mRootView.findViewById(R.id.check_saturday);
        mSunday = (CheckBox) mRootView.findViewById(R.id.check_sunday);

		return mRootView;
	}

    /**
     * Must run only after onCreateView, since it writes to the cached views.
     */
    private void refreshList() {

        RefereeDatesVo vo = PersistenceFacadeFactory.getInstance(this.getActivity()).loadRefereeDates();

        // With no stored data the inflated values stay as they are, but the spinner is still
        // hidden below.
        if (vo != null) {

            mPerWeekView.setText(String.valueOf(vo.getMaxMatchesWeek()));
            mPerMonthView.setText(String.valueOf(vo.getMaxMatchesMonth()));
            // A null weekday flag leaves that checkbox as it was, so a missing value does not
            // uncheck a day.
            if (vo.getAvailableOnMonday() != null) {
                mMonday.setChecked(vo.getAvailableOnMonday());
            }
            if (vo.getAvailableOnTuesday() != null) {
                mTuesday.setChecked(vo.getAvailableOnTuesday());
            }
            if (vo.getAvailableOnWednesday() != null) {
                mWednesday.setChecked(vo.getAvailableOnWednesday());
            }
            if (vo.getAvailableOnThursday() != null) {
                mThursday.setChecked(vo.getAvailableOnThursday());
            }
            if (vo.getAvailableOnFriday() != null) {
                mFriday.setChecked(vo.getAvailableOnFriday());
            }
            if (vo.getAvailableOnSaturday() != null) {
                mSaturday.setChecked(vo.getAvailableOnSaturday());
            }
            if (vo.getAvailableOnSunday() != null) {
                mSunday.setChecked(vo.getAvailableOnSunday());
            }
	    }

        // Runs whether or not data was found, so after the first refresh the content is shown
        // instead of the progress indicator.
        mProgressIndicator.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
	}

    @Override
    public void onDataSetChanged() {
        refreshList();
    }

    /**
     * Invalidation is ignored; the last displayed values remain.
     */
    @Override
    public void onDataSetInvalidated() {
        // does nothing
    }

    /**
     * The host's fab behavior reads this, so the button is hidden while this page is current.
     */
    @Override
    public boolean isFloatingActionButtonAvailable() {
        // current implementation has no fab-button
        return false;
    }

    @Override
    public void setFloatingActionButton(FloatingActionButton fab) {
        // current implementation has no fab-button
    }
}
