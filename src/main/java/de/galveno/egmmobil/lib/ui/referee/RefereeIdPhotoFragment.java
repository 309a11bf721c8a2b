/*
 * Hosts RefereeIdPhotoUploadFragment inside R.id.photoFragment, using the activity's support
 * FragmentManager. onCreateView puts a new upload fragment into the container, and onDestroyView
 * removes it again, so each view has its own.
 */
package de.galveno.egmmobil.lib.ui.referee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment;

public class RefereeIdPhotoFragment extends DFBLibFragment
{
	private PersistenceFacade mStorage;

	/**
	 * Both parameters are ignored; the fragment gets no arguments.
	 */
	public static RefereeIdPhotoFragment newInstance(NaviItemType type, Bundle extra) {
		RefereeIdPhotoFragment fragment = new RefereeIdPhotoFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(false);
		setToolbarTitle(R.string.refereeIdCardPhoto);

		mStorage = PersistenceFacadeFactory.getInstance(getActivity());
	}

	@Override
	protected DFBLibLayoutConfig getConfig()
	{
		return new DFBLibLayoutConfig(R.layout.referee_id_photo_container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try
		{
			super.onCreateView(inflater, container, savedInstanceState);
		}
		catch(Exception ex)
		{
			// Same fallback as when the layout fails: the landing page is opened and no view is
			// returned.
			DFBLibApiClient.getInstance().openFragment(NaviItemType.LANDING_PAGE);
			DFBLibApiClient.getInstance().openDrawer();
			return null;
		}

		// mContext must be an AppCompatActivity, otherwise the cast throws. replace swaps out any
		// fragment already in the container, and commit only schedules the change.
		FragmentTransaction ft = ((AppCompatActivity)mContext).getSupportFragmentManager().beginTransaction();
		Fragment innerFragment = new RefereeIdPhotoUploadFragment();
		ft.replace(R.id.photoFragment, innerFragment);
		ft.commit();

		return mRootView;
	}

	@Override
	public void onDestroyView()
	{
		// The upload fragment goes with the view that holds it; onCreateView adds a fresh one.
		FragmentManager fm = ((AppCompatActivity)mContext).getSupportFragmentManager();
		Fragment innerFragment = fm.findFragmentById(R.id.photoFragment);
		if (innerFragment != null)
			fm.beginTransaction().remove(innerFragment).commitAllowingStateLoss();
		super.onDestroyView();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	public boolean handleBackPressed()
	{
		return false;
	}
}
