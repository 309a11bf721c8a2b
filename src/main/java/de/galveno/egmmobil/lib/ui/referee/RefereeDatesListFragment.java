/*
 * Shows the referee's suspension periods in a list that is filled from local storage, and lets the
 * user add, edit and delete them through a SuspensionEditDialogFragment. List clicks and the
 * shared floating button both open the dialog, and this fragment is set as the dialog's listener.
 * Save and delete go to ServiceManager, each with a DfbnetResultReceiver from getCallback whose
 * flag picks the wording for saving or deleting. On success a snackbar is shown and the dates are
 * fetched from the server again. A failed save reopens the dialog with the period read back from
 * storage.
 */
package de.galveno.egmmobil.lib.ui.referee;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.DFBLibRecyclerViewAdapter;
import de.galveno.egmmobil.lib.adapter.RefereeDatesListAdapterNew;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.OnFragmentDataChanged;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.SharedFabInterface;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBSnack;
import de.galveno.egmmobil.lib.vo.RefereeDatesVo;
import de.galveno.egmmobil.lib.vo.SuspensionPeriodVo;

import java.util.List;

public class RefereeDatesListFragment extends Fragment implements OnFragmentDataChanged, SharedFabInterface, DFBLibRecyclerViewAdapter.OnItemClickListener, SuspensionEditDialogFragment.OnFinishedDialogListener
{
	private View mRootView;
	private View mProgressIndicator;
	private RecyclerView mList;
	private LinearLayoutManager mLayoutManager;
	private RefereeDatesListAdapterNew mAdapter;
	/**
	 * Reason code to name, only the reasons offered for selection in the dialog.
	 */
	private SparseArray<String> mSuspensionReasons = new SparseArray<>();
	/**
	 * Reason code to name for every known reason; the adapter uses it to label rows, so rows with
	 * reasons that can no longer be selected still get a name.
	 */
	private SparseArray<String> mSuspensionReasonsAll = new SparseArray<>();
	private FloatingActionButton mAddButton;

	public static RefereeDatesListFragment newInstance(Bundle extra) {
		RefereeDatesListFragment fragment = new RefereeDatesListFragment();
		// A null extra becomes an empty Bundle, so getArguments() never returns null.
		fragment.setArguments(extra == null ? new Bundle() : extra);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Names and values are paired by index, so the value array must be at least as long as the
		// name array. When the view is created again, the same keys are appended again, and
		// SparseArray stores them as replacements, not duplicates.
		String[] constraints = this.getResources().getStringArray(R.array.refereeDatesSuspensionReasonNames);
		int[] constraintValues = this.getResources().getIntArray(R.array.refereeDatesSuspensionReasonValues);
		int max = constraints.length;
		for(int i=0; i<max; i++) {
			mSuspensionReasons.append(constraintValues[i], constraints[i]);
		}

		String[] all = this.getResources().getStringArray(R.array.refereeDatesSuspensionReasonNamesAll);
		int[] allValues = this.getResources().getIntArray(R.array.refereeDatesSuspensionReasonValuesAll);
		int attr = all.length;
		for(int i=0; i<attr; i++) {
			mSuspensionReasonsAll.append(allValues[i], all[i]);
		}

		mRootView = inflater.inflate(R.layout.referee_dates_list, container, false);

		mProgressIndicator = mRootView.findViewById(R.id.progress_indicator);

		mList = (RecyclerView)mRootView.findViewById(R.id.dates_list);
		// The adapter's contents do not change the RecyclerView's own size, so changes to the
		// items need no new layout pass for the list.
		mList.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(RecyclerView.VERTICAL);
		mList.setLayoutManager(mLayoutManager);

		mAdapter = new RefereeDatesListAdapterNew(getActivity(), mSuspensionReasonsAll);
		mAdapter.setOnItemClickListener(this);
		mList.setAdapter(mAdapter);

		return mRootView;
	}

	/**
	 * Reads cached dates from storage, not from the network. It always shows the list and any
	 * attached button and hides the spinner. If storage returns null, the adapter keeps its old
	 * rows.
	 */
	private void refreshList()
	{
		PersistenceFacade storage = PersistenceFacadeFactory.getInstance(getActivity());
		RefereeDatesVo list = storage.loadRefereeDates();

		mList.setVisibility(View.VISIBLE);
		if(mAddButton != null)
		{
			mAddButton.show();
		}
		mProgressIndicator.setVisibility(View.GONE);

		if(list != null)
		{
			mAdapter.clear();

			List<SuspensionPeriodVo> suspensions = list.getSuspensionPeriods();
			// With no suspensions the adapter stays cleared, and notifyUpdate still runs, so old
			// rows disappear.
			if(suspensions.size() != 0)
			{
				// add items
				mAdapter.setItems(suspensions);
			}
			// update UI
			mAdapter.notifyUpdate();
		}
	}

	@Override
	public void onDataSetChanged() {
		refreshList();
	}

	@Override
	public void onDataSetInvalidated() {
		// Empties the list without reading storage again.
		mAdapter.clear();
		mAdapter.notifyUpdate();
	}

	@Override
	public void onItemClick(RecyclerView parent, View view, int position, int viewType)
	{
		// view type 0 is a suspension entry
		if(viewType == DFBLibRecyclerViewAdapter.TYPE_ROW_CONTENT)
		{
			// A null item is ignored, so no dialog opens for it.
			SuspensionPeriodVo sus = mAdapter.getItem(position);
			if(sus != null)
			{
				openSuspensionDialog(sus, false);
			}
		}
	}

	@Override
	public void onSaveButtonClicked(SuspensionPeriodVo susp) {
		// true makes both error reporting and the reopen-on-failure branch treat the call as a
		// save.
		ResultReceiver callback = getCallback(true);
		ServiceManager sm = ServiceManager.getInstance(getActivity());
		sm.postSuspensionPeriod(callback, susp);
	}

	@Override
	public void onDeleteButtonClicked(SuspensionPeriodVo susp) {
		ResultReceiver callback = getCallback(false);
		ServiceManager sm = ServiceManager.getInstance(getActivity());
		// Only the id is sent for deletion.
		sm.deleteSuspensionPeriod(callback, susp.getId());
	}

	@Override
	public void onCancelButtonClicked() {
	}

	/**
	 * onSaving is captured by the anonymous receiver. A reload started from inside a receiver
	 * passes false, so its errors use the delete wording. Only a service error during a save
	 * reopens the dialog, with saved=true.
	 */
	private ResultReceiver getCallback(final boolean onSaving) {
		return new DfbnetResultReceiver(getActivity(), this) {
			@Override
			protected void onDialogClose(int resultCode, Bundle resultData) {
				if(resultCode == Constants.RESULT_SERVICE_ERROR && onSaving) {
					PersistenceFacade data = PersistenceFacadeFactory.getInstance(RefereeDatesListFragment.this.getActivity());
					SuspensionPeriodVo suspensionPeriod = data.loadSuspensionPeriod();
					RefereeDatesListFragment.this.openSuspensionDialog(suspensionPeriod, true);
				}
			}

			@Override
			protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {

				switch(resultCode) {
					// Warns that the data is outdated and offers a reload that fetches the dates
					// from the server again.
					case Constants.RESULT_SERVICE_LOCKED:
						DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(RefereeDatesListFragment.this.getActivity())
								.setPositiveButton(R.string.buttonReload, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										ServiceManager.getInstance(RefereeDatesListFragment.this.getActivity()).retrieveRefereeDates(getCallback(false));
									}
								}).setNegativeButton();

						builder.showWarning(onSaving ? R.string.suspensionOutdatedQuestionOnSave : R.string.suspensionOutdatedQuestionOnDelete);
						break;

					// Reported by a reload; nothing more to show.
					case Constants.RESULT_OK:
						break;

					case Constants.RESULT_REMOVE_OK:
						DFBSnack.success(mRootView, R.string.suspensionRemovedSuccessfully);
						// Fetches the dates again after a removal so the list can show the server
						// state.
						ServiceManager.getInstance(RefereeDatesListFragment.this.getActivity()).retrieveRefereeDates(getCallback(false));
						break;

					case Constants.RESULT_SAVE_OK:
						DFBSnack.success(mRootView, R.string.suspensionSavedSuccessfully);
						ServiceManager.getInstance(RefereeDatesListFragment.this.getActivity()).retrieveRefereeDates(getCallback(false));
						break;

					// Any other code shows an error, worded for save or remove by onSaving.
					default:
						new DFBAlertDialogBuilder(RefereeDatesListFragment.this.getActivity()).showError(onSaving ? R.string.errorEventSaveFailed : R.string.errorEventRemoveFailed);
						break;
				}
			}
		};
	}

	@Override
	public boolean isFloatingActionButtonAvailable() {
		return true;
	}

	@Override
	public void setFloatingActionButton(FloatingActionButton button) {
		// Passing null detaches the click listener and drops the reference, so refreshList no
		// longer calls show() on it.
		if(button == null)
		{
			if(mAddButton != null)
			{
				mAddButton.setOnClickListener(null);
				mAddButton = null;
			}
		}
		else
		{
			mAddButton = button;
			mAddButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					// A null suspension opens an empty dialog for a new entry.
					openSuspensionDialog(null, false);
				}
			});
		}
	}

	private void openSuspensionDialog(SuspensionPeriodVo suspension, boolean saved) {
		// Async results can arrive after the user has left. Showing a dialog on a fragment that is
		// not resumed can throw once its state is saved, so the call is silently skipped.
		if (!this.isResumed() || this.isRemoving()) return;

		SuspensionEditDialogFragment dialog = SuspensionEditDialogFragment.newInstance(getActivity());
		dialog.setSuspensionReasons(mSuspensionReasons, mSuspensionReasonsAll);

		if(suspension != null) {
			dialog.setSuspension(suspension, saved);
		}

		dialog.setOnFinishedDialogListener(this);
		dialog.show(getFragmentManager(), "fragment_add_suspension");
	}
}
