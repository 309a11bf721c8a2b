/*
 * Hosts referee date planning as two tabs, a list and a settings page, in a ViewPager below a
 * stage header showing the user's names. Each resume asks the server for the dates when a user is
 * stored. Between onStart and onStop the fragment observes the stored referee dates; an observer
 * update, or closing the request's result dialog, runs refreshData, which fills the names and
 * tells the tab fragments to reload. As the stage collapses, the username fades and the full name
 * shrinks toward the toolbar title size.
 */
package de.galveno.egmmobil.lib.ui.referee;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.adapter.SmartFragmentStatePagerAdapter;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.ObservableType;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.SharedFabInterface;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment;
import de.galveno.egmmobil.lib.ui.helper.StageFragment;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.DFBAnimationHelper;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.UserVo;

import java.util.Observable;
import java.util.Observer;

public class RefereeDatesHostFragment extends StageFragment implements Observer {

	private ViewPager mPager;
	private TabLayout mTabs;
	private PagerAdapter mAdapter;
    private TextView mFullname, mUsername;
    /**
     * Full-name text size read at inflation, used as the uncollapsed end of the size
     * interpolation.
     */
    private float mTextSize = 0;
    private PersistenceFacade mStorage;


    public static RefereeDatesHostFragment newInstance() {
		return new RefereeDatesHostFragment();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Fetched in onCreate so it is ready before onStart registers the observer.
        mStorage = PersistenceFacadeFactory.getInstance(this.getActivity());
		setToolbarTitle(R.string.refereeDatesTitle);
	}


    @Override
    public void onResume() {
        super.onResume();
        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.REFEREE_DATES);
        // Every resume starts a new request, not only the first one.
        requestList();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so store updates reach this fragment only while it
        // is started.
        mStorage.registerPersistenceObserver(this, ObservableType.REFEREE_DATES);
    }


    @Override
    public void onStop() {
        mStorage.unregisterPersistenceObserver(this, ObservableType.REFEREE_DATES);
        super.onStop();
    }


	@Override
	protected StageLayoutConfig getConfig() {
		return new StageLayoutConfig(R.layout.referee_dates_host).setFab(R.id.fab);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The adapter needs the fab; without one its getItem returns no pages.
		mAdapter = new PagerAdapter(this.getActivity(), this.getChildFragmentManager(), mFab);
		mTabs = (TabLayout) mRootView.findViewById(R.id.tabs);
        mPager = (ViewPager) mRootView.findViewById(R.id.pager);

        // With only two tabs, a limit of 2 keeps both pages alive, so a data change can reach
        // both.
        mPager.setOffscreenPageLimit(2);

        mPager.setAdapter(mAdapter);
        mTabs.setupWithViewPager(mPager);

        mFullname = (TextView) mRootView.findViewById(R.id.user_fullname);
        mUsername = (TextView) mRootView.findViewById(R.id.username);
        mTextSize = mFullname.getTextSize();

        // A page shows the fab only if its fragment is registered and reports availability; the
        // data page returns false, so the fab hides there.
        setPagerFabBehavior(mPager, new DFBLibFragment.PagerFabBehavior() {

            @Override
            public boolean isFabVisible(int position) {
                SharedFabInterface f = (SharedFabInterface) mAdapter.getRegisteredFragment(position);
                return (f != null) && (f.isFloatingActionButtonAvailable());
            }
        });

        // Opens on the list tab without a scroll animation.
        mPager.setCurrentItem(0, false);

		return mRootView;
	}


	private void requestList() {
		// Without a stored user no request is sent, so no callback refresh follows.
		if (mStorage.loadUser() != null) {
			ServiceManager.getInstance(this.getActivity()).retrieveRefereeDates(getCallback());
		}
	}


    private void refreshData() {

        // Expects a stored user with user info, since its fields are read without checks.
        UserVo user = mStorage.loadUser();
        mFullname.setText(Util.concatStrings(user.getUserinfo().getGiven_name(), user.getUserinfo().getFamily_name()));
        mUsername.setText(user.getUserinfo().getPreferred_username());

        // Delegates reloading to the tab fragments, which read the store themselves.
        mAdapter.notifyFragmentsDataSetChanged();
    }


	/**
	 * The receiver shows an error dialog for a non-OK result and refreshes the data when its
	 * dialog closes.
	 */
	private ResultReceiver getCallback() {

		return new DfbnetResultReceiver(this.getActivity(), this) {

            @Override
            protected void onDialogClose(int resultCode, Bundle resultData) {
                refreshData();
            }


			@Override
			protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
				if (resultCode != Constants.RESULT_OK) {
					new DFBAlertDialogBuilder(RefereeDatesHostFragment.this.getActivity()).showError(R.string.errorRequestDates);
				}
			}
		};
	}


	@Override
	public void update(Observable observable, Object data) {
        refreshData();
	}


	/**
	 * adapter for viewpager
	 */
	public static class PagerAdapter extends SmartFragmentStatePagerAdapter<Fragment> {
        private FloatingActionButton mFab;

		public PagerAdapter(Context context, FragmentManager fm, FloatingActionButton fab) {
			super(fm);
            mFab = fab;
			setPageTitles(context.getResources().getStringArray(R.array.refereeDatesTabs));
		}

		/**
		 * Position 0 is the list and 1 the settings page; any other position yields null.
		 */
		@Override
		public Fragment getItem(int position) {

			Fragment f = null;
			switch (position) {
				case 0:
					f = RefereeDatesListFragment.newInstance(null);
					break;
				case 1:
					f = RefereeDatesDataFragment.newInstance(null);
					break;
			}

			// If no fab was passed in, even a valid position returns null.
			if ((f != null) && (mFab != null)) {
                ((SharedFabInterface) f).setFloatingActionButton(mFab);
            } else {
                f = null;
            }

            return f;
		}
	}


    @Override
    public void onStageResizing(float percentage) {
        // transform percent value to interpolation
        float alpha = DFBAnimationHelper.calculateAlphaInterpolation(percentage);

        // handle alpha in minor-section
        mUsername.setAlpha(alpha);

        // handle scale and position in major-section
        DFBAnimationHelper.setPercentageDependetTextSize(mFullname, mTextSize, mContext.getResources().getDimensionPixelSize(R.dimen.toolbarTitleSize), alpha);
    }

}
