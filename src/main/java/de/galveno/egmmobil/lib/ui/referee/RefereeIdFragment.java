/*
 * Shows the referee's ID card. Each onResume asks ServiceManager for the card. The receiver then
 * re-reads the card from local storage, either on RESULT_OK or when a result dialog closes, and
 * refreshData fills the fields or shows one error message. Until then the fields show "..."
 * placeholders. Observer updates also re-render from storage without a network call.
 */
package de.galveno.egmmobil.lib.ui.referee;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.vo.RefereeIdCardVo;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class RefereeIdFragment extends DFBLibFragment implements Observer
{
	private PersistenceFacade mStorage;
	private View mProgressSpinner;

	/**
	 * Both parameters are ignored; the fragment gets no arguments.
	 */
	public static RefereeIdFragment newInstance(NaviItemType type, Bundle extra)
	{
		RefereeIdFragment fragment = new RefereeIdFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(false);
		setToolbarTitle(R.string.refereeIdCardLabel);

		mStorage = PersistenceFacadeFactory.getInstance(getActivity());
	}

	/**
	 * Any code other than RESULT_OK shows an error dialog. onDialogClose still calls refreshData,
	 * so whatever card is stored is shown after the dialog is dismissed.
	 */
	private ResultReceiver getCallback() {
		return new DfbnetResultReceiver(getActivity(), this) {
			@Override
			protected void onDialogClose(int resultCode, Bundle resultData) {
				refreshData();
			}

			@Override
			protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
				switch(resultCode) {
					case Constants.RESULT_OK:
						refreshData();
						break;

					default:
						DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(RefereeIdFragment.this.getActivity());
						builder.showError(R.string.refereeIdCardErrNoValidId);
						break;
				}
			}
		};
	}

	/**
	 * Checks run in order: missing photo, empty or unreadable validity, expired, then full
	 * display. Only the first failing check is shown. Needs getView() to be non-null.
	 */
	private void refreshData() {
		// Reads through the application context of mContext, which is kept by DFBLibFragment.
		RefereeIdCardVo idCard = PersistenceFacadeFactory.getInstance(mContext.getApplicationContext()).loadRefereeIdCard();
		((TextView)getView().findViewById(R.id.errorDescContact)).setText(R.string.refereeIdCardErrDesc);

		if(idCard != null)
		{
			if(idCard.getPhotoBitmap() == null) {
				getView().findViewById(R.id.errorView).setVisibility(View.VISIBLE);
				((TextView)getView().findViewById(R.id.errorDesc)).setText(R.string.refereeIdCardErrNoValidPhoto);
				((TextView)getView().findViewById(R.id.errorDescContact)).setText(R.string.refereeIdCardErrNoValidPhotoDesc);
			}
			else if(idCard.getValidUntil() == null || "".equalsIgnoreCase(idCard.getValidUntil()) || idCard.getValidUntilDate() == null)
			{
				getView().findViewById(R.id.errorView).setVisibility(View.VISIBLE);
				((TextView)getView().findViewById(R.id.errorDesc)).setText(R.string.refereeIdCardErrNoId);
			}
			else if((new Date()).after(idCard.getValidUntilDate()))
			{
				getView().findViewById(R.id.errorView).setVisibility(View.VISIBLE);
				// The string resource must take one %s placeholder, filled with the card's end
				// date in German format.
				String err = String.format(getResources().getString(R.string.refereeIdCardErrNoValidId), idCard.getValidUntilGerman());
				((TextView)getView().findViewById(R.id.errorDesc)).setText(err);
			}
			else
			{
				// Every check passed: the error view is hidden and all card fields and both images
				// are filled.
				getView().findViewById(R.id.errorView).setVisibility(View.GONE);
				((TextView)getView().findViewById(R.id.txtName)).setText(idCard.getName());
				((TextView)getView().findViewById(R.id.txtBirthdate)).setText(idCard.getBirthdateGerman());
				((TextView)getView().findViewById(R.id.txtRegion)).setText(idCard.getUnit());
				((TextView)getView().findViewById(R.id.txtPass)).setText(idCard.getPassnumber());
				((TextView)getView().findViewById(R.id.txtLV)).setText(idCard.getAssociationName());
				((TextView)getView().findViewById(R.id.txtValidUntil)).setText(idCard.getValidUntilGerman());

				((ImageView)getView().findViewById(R.id.photo)).setImageBitmap(idCard.getPhotoBitmap());
				((ImageView)getView().findViewById(R.id.lv)).setImageBitmap(idCard.getLVBitmap());
			}
		}
		else
		{
			// No card is stored at all.
			getView().findViewById(R.id.errorView).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.errorDesc)).setText(R.string.refereeIdCardErrNoData);
		}

		// Needs mProgressSpinner to be set, which happens in onCreateView or onViewCreated.
		setProgress(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen fetches the card again.
		requestList();
	}

	private void requestList() {
		ServiceManager sm = ServiceManager.getInstance(getActivity());
		sm.retrieveRefereeIdCard(getCallback());
	}

	@Override
	protected DFBLibLayoutConfig getConfig()
	{
		return new DFBLibLayoutConfig(R.layout.referee_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the base class cannot build the layout, the app goes to the landing page, opens the
		// drawer and returns null, so this fragment has no view.
		try
		{
			super.onCreateView(inflater, container, savedInstanceState);
		}
		catch(Exception ex)
		{
			DFBLibApiClient.getInstance().openFragment(NaviItemType.LANDING_PAGE);
			DFBLibApiClient.getInstance().openDrawer();
			return null;
		}

		// mRootView is set by super.onCreateView.
		mProgressSpinner = mRootView.findViewById(R.id.progress_webview);

		((TextView)mRootView.findViewById(R.id.errorDescContact)).setText(R.string.refereeIdCardErrDesc);

		((TextView)mRootView.findViewById(R.id.txtName)).setText("...");
		((TextView)mRootView.findViewById(R.id.txtBirthdate)).setText("...");
		((TextView)mRootView.findViewById(R.id.txtRegion)).setText("...");
		((TextView)mRootView.findViewById(R.id.txtPass)).setText("...");
		((TextView)mRootView.findViewById(R.id.txtLV)).setText("...");
		((TextView)mRootView.findViewById(R.id.txtValidUntil)).setText("...");

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Looks up the same spinner again from the view actually attached.
		mProgressSpinner = view.findViewById(R.id.progress_webview);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setProgress(boolean show)
	{
		if(show)
		{
			mProgressSpinner.setVisibility(View.VISIBLE);
		}
		else
		{
			// Only a VISIBLE spinner is hidden; an INVISIBLE one stays as it is.
			if(mProgressSpinner.getVisibility() == View.VISIBLE)
			{
				mProgressSpinner.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		refreshData();
	}

	public boolean handleBackPressed()
	{
		return false;
	}
}
