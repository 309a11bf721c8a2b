/*
 * Hosts the navigation-drawer screen and serves as the library client's navigation callback. The
 * client picks screens, and this activity carries them out through onLoadFragment, onOpenDrawer
 * and related methods. onCreate registers two connectivity receivers, checks the stored login,
 * sends the user to login or restores the selected fragment, and starts Koin-resolved background
 * workers. onDestroy stops and unregisters them. Login results arrive through a
 * UserLoginResultReceiver that updates the drawer header, refreshes the push token or logs out.
 * Push bundles delivered by intent are handled in onResume and onNewIntent.
 */
package de.galveno.egmmobil;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.LoginFragmentActivity;
import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
import de.galveno.egmmobil.lib.corona.data.work.CodeSender;
import de.galveno.egmmobil.lib.corona.data.work.DbCleaner;
import de.galveno.egmmobil.lib.corona.data.work.NetworkReceiver;
import de.galveno.egmmobil.lib.corona.data.work.RegistrationSender;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.OnReLoginListener;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.DFBLibMenuItem;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.NetworkChangeReceiverLivetickerQueue;
import de.galveno.egmmobil.lib.network.UserLoginResultReceiver;
import de.galveno.egmmobil.lib.push.DFBnetPushService;
import de.galveno.egmmobil.lib.ui.user.LandingPageFragment;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.UserVo;

import org.koin.java.KoinJavaComponent;

public class MainActivity extends AppCompatActivity implements
		DFBLibApiClient.NavigationCallback, OnReLoginListener {

	/**
	 * Bundle key for the selected fragment code. It is written in onSaveInstanceState and read
	 * back in onCreate after recreation.
	 */
	private static final String EXTRA_SELECTED_FRAGMENT_CODE = "selectedFragmentCode";

	private DrawerLayout mDrawerLayout;
	private ExpandableListView mDrawerList;
	private NavigationDrawerAdapter mDrawerAdapter;
	private TextView mUsername;
	private TextView mUserFullname;
	/**
	 * Updated in onLoadFragment from the client's current code and saved across recreation.
	 */
	private NaviItemType mSelectedFragmentCode = NaviItemType.NONE;
	/**
	 * Read only in onCreate, as the fallback when the restored selection is NONE.
	 */
	private NaviItemType mCurrentFragmentCode = NaviItemType.NONE;
	/**
	 * False from onPause or onSaveInstanceState until onResume. onLoadFragment ignores requests
	 * while it is false, so no fragment transaction is committed after state has been saved, which
	 * the framework would reject.
	 */
	private boolean isActive = false;
	/**
	 * Set by the login callback on the first valid login. The next onResume opens the landing page
	 * with the drawer open and clears the flag.
	 */
	private boolean isFromLoginValid = false;
	private NetworkChangeReceiverLivetickerQueue networkReceiver;
	private NetworkReceiver connectivityReceiver;
	private PersistenceFacade mStorage;
	private RegistrationSender registrationSender;
	private CodeSender codeSender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppCenter.start(getApplication(), BuildConfig.APPCENTER_ID, Analytics.class, Crashes.class);

		// Registered before any openFragment call below, so the client already has this activity
		// as its callback when those calls run.
		DFBLibApiClient.getInstance().setCallback(this);

		// Both receivers listen for CONNECTIVITY_ACTION. onDestroy unregisters each of them,
		// matching these two registrations.
		networkReceiver = new NetworkChangeReceiverLivetickerQueue();
		registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		connectivityReceiver = new NetworkReceiver();
		registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		setContentView(R.layout.activity_main);

		// Set before the fragment is opened below. Otherwise onLoadFragment would drop that
		// request.
		isActive = true;

		mStorage = PersistenceFacadeFactory
				.getInstance(getApplicationContext());

		initNavDrawer();

		// Without a stored login, logout starts the login activity right away. The workers further
		// down are still started in that case.
		if (!mStorage.isUserLoggedIn()) {
			logout();
		} else {
			// The result of this background check arrives through the receiver built by
			// getUserLoginCallback.
			checkUserOnBackground();

			if (savedInstanceState == null) {
				Util.logDebug("##### MainActivity.onCreate() savedInstanceState = null");
				mSelectedFragmentCode = NaviItemType.LANDING_PAGE;
				setDefaultFragment();
			} else {
				mSelectedFragmentCode = (NaviItemType) savedInstanceState
						.getSerializable(EXTRA_SELECTED_FRAGMENT_CODE);
				mCurrentFragmentCode = DFBLibApiClient.getInstance()
						.getCurrentFragementCode();

				Util.logDebug("##### MainActivity.onCreate() mSelectedFragmentCode: "
						+ mSelectedFragmentCode
						+ ", mCurrentFragmentCode: "
						+ mCurrentFragmentCode);

				// If NONE was saved, the client's current code is reopened instead. For example,
				// saved NONE with client code X opens X, while a saved code Y opens Y.
				if (mSelectedFragmentCode == NaviItemType.NONE) {
					DFBLibApiClient.getInstance().openFragment(
							mCurrentFragmentCode);
				} else {
					DFBLibApiClient.getInstance().openFragment(
							mSelectedFragmentCode);
				}
			}
		}

		// The cleaner runs once per creation, and both senders run until onDestroy stops them.
		DbCleaner dbCleaner = (DbCleaner) KoinJavaComponent.get(DbCleaner.class);
		dbCleaner.clean();

		codeSender = (CodeSender) KoinJavaComponent.get(CodeSender.class);
		codeSender.start();

		registrationSender = (RegistrationSender) KoinJavaComponent.get(RegistrationSender.class);
		registrationSender.start();

		// Remote WebView debugging follows the build's DEBUG flag, which this configuration sets
		// to false.
		WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
	}

	@Override
	protected void onPause() {
		isActive = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		codeSender.stop();
		registrationSender.stop();

		unregisterReceiver(networkReceiver);
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putSerializable(EXTRA_SELECTED_FRAGMENT_CODE,
				mSelectedFragmentCode);
		super.onSaveInstanceState(savedInstanceState);

		isActive = false;
	}

	@Override
	protected void onResume() {
		isActive = true;

		if (isFromLoginValid) {
			DFBLibApiClient.getInstance().openFragment(
					NaviItemType.LANDING_PAGE);

			onOpenDrawer();
			mDrawerList.smoothScrollToPosition(0);

			isFromLoginValid = false;
		}

		// Removing the extra after handling keeps a later onResume from handling the same push
		// again.
		DFBnetPushService.getInstance().handlePushMessage(this, getIntent());
		getIntent().removeExtra("pushBundle");

		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isActive = true;

		// onNewIntent does not call setIntent, so onResume keeps reading the original launch
		// intent. This new intent's push is handled only here.
		DFBnetPushService.getInstance().handlePushMessage(this, intent);
		intent.removeExtra("pushBundle");
	}

	private void setDefaultFragment() {
		Util.logDebug("##### setDefaultFragment() -> LANDING_PAGE");
		DFBLibApiClient.getInstance().openFragment(NaviItemType.LANDING_PAGE);
		onOpenDrawer();
	}

	@Override
	public void onBackPressed() {
		// let the library handle back navigation first
		if (DFBLibApiClient.getInstance().onBackPressed()) {
			return;
		}

		FragmentManager fragmentManager = getFragmentManager();
		NaviItemType currentFragementCode = DFBLibApiClient.getInstance()
				.getCurrentFragementCode();
		// Back cases: drawer open on the landing page closes the app, drawer open elsewhere only
		// closes the drawer, an up-arrow navigation uses default back handling, and anything else
		// finishes.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			if (currentFragementCode == NaviItemType.LANDING_PAGE) {
				finish();
				super.onBackPressed();
			} else {
				mDrawerLayout.closeDrawer(Gravity.START);
			}
		} else if (DFBLibApiClient.getInstance().hasBeenUpArrow()) {
			super.onBackPressed();
		} else {
			finish();
		}
	}

	private boolean isCurrentFragment(NaviItemType code) {
		NaviItemType currentCode = DFBLibApiClient.getInstance()
				.getCurrentFragementCode();
		return currentCode == code;
	}

	private void initNavDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerAdapter = new NavigationDrawerAdapter(this);

		mDrawerList = (ExpandableListView) findViewById(R.id.drawer_menu);
		mDrawerList.setOnChildClickListener(getOnChildClickListener());
		mDrawerList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning false keeps the default expand and collapse behaviour for
						// groups.
						return false;
					}
				});

		final View logoutFooterView = getLayoutInflater().inflate(
				R.layout.drawer_list_footer, mDrawerList, false);
		logoutFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DFBLibApiClient.getInstance().openFragment(
						NaviItemType.LANDING_PAGE);
				mDrawerLayout.closeDrawers();

				int eventCount = mStorage.countLivetickerEventsInQueue();
				// With queued liveticker events, the user must confirm first, and the queue is
				// deleted before logging out. "No" dismisses the dialog and stays logged in.
				if (eventCount > 0) {
					new DFBAlertDialogBuilder(MainActivity.this)
							.setNegativeButton(R.string.buttonNo, null)
							.setPositiveButton(R.string.buttonYes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											mStorage.deleteLivetickerQueue(null);
											logout();
										}
									}).showWarning(R.string.logoutHintEventQueue);
				} else {
					logout();
				}
			}
		});

		LayoutInflater inflater = getLayoutInflater();
		View header = inflater.inflate(R.layout.drawer_list_userheader,
				mDrawerList, false);
		mUsername = (TextView) header.findViewById(R.id.username);
		mUserFullname = (TextView) header.findViewById(R.id.user_fullname);

		// The header is added as not selectable. The header and both footers are added before
		// setAdapter below.
		mDrawerList.addHeaderView(header, null, false);
		mDrawerList.addFooterView(logoutFooterView);

		View versionFooterView = getLayoutInflater().inflate(
				R.layout.drawer_list_version, mDrawerList, false);
		TextView text1TextView = (TextView) versionFooterView
				.findViewById(R.id.text1);
		TextView text2TextView = (TextView) versionFooterView
				.findViewById(R.id.text2);

		DFBnetConfiguration config = DFBnetConfiguration.getInstance();
		// Debug mode shows the flavored version plus base URL info. Otherwise only the plain
		// version name is shown.
		if (config.isDebugMode()) {
			text1TextView.setText("Version " + config.getVersionNameFlavored());
			text2TextView.setText(config.getBaseUrlInfo());
			text2TextView.setVisibility(View.VISIBLE);
		} else {
			text1TextView.setText("Version " + config.getVersionName());
			text2TextView.setVisibility(View.GONE);
		}
		mDrawerList.addFooterView(versionFooterView);

		// Must run after the header is inflated, because it writes into mUsername and
		// mUserFullname.
		setUsername();

		mDrawerList.setAdapter(mDrawerAdapter);
		mDrawerAdapter.notifyDataSetChanged();
	}

	private ExpandableListView.OnChildClickListener getOnChildClickListener() {
		return new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long childId) {
				// The adapter's children are cast to DFBLibMenuItem. Returning true marks the
				// click as handled.
				DFBLibMenuItem navItem = (DFBLibMenuItem) mDrawerAdapter
						.getChild(groupPosition, childPosition);

				DFBLibApiClient.getInstance().openFragment(navItem);

				return true;
			}
		};
	}

	@Override
	public void onTokenInvalid() {
		logout();
	}

	private void checkUserOnBackground() {
		DFBLibApiClient.getInstance().checkUser(getUserLoginCallback());
	}

	private void setUsername() {
		UserVo user = mStorage.loadUser();
		// With no stored user, the header stays empty.
		if (user != null) {
			mUsername.setText(user.getUserinfo().getPreferred_username());
			mUserFullname.setText(user.getUserinfo().getGiven_name() + " "
					+ user.getUserinfo().getFamily_name());
		}
	}

	private void logout() {
		logout(null);
	}

	/**
	 * Opens the login screen first, then logs out in the library, then deletes the FCM token so
	 * this installation's old token stops being used.
	 */
	private void logout(String logoutMessage) {
		onUnauthorized(logoutMessage);

		DFBLibApiClient.getInstance().logoutUser(null);

		FirebaseMessaging.getInstance().deleteToken();
	}

	private UserLoginResultReceiver getUserLoginCallback() {
		// Each call builds a new receiver. onUnauthorized parcels it into the login activity so
		// that login results come back to these methods.
		return new UserLoginResultReceiver(this) {
			@Override
			protected void onInitialLoginValid() {
				// Set before onLoginValid so that the onResume following login opens the landing
				// page with the drawer.
				isFromLoginValid = true;
				onLoginValid();
			}

			@Override
			protected void onInitialLoginValid(String fullName) {
				// The name is ignored here. setUsername reloads the header from storage.
				onInitialLoginValid();
			}

			@Override
			protected void onLoginValid() {
				setUsername();

				// The listener is scoped to this activity. A failed token fetch is skipped without
				// retry.
				FirebaseMessaging.getInstance().getToken().addOnCompleteListener(MainActivity.this, task -> {
					if (!task.isSuccessful()) {
						return;
					}

					// Get new FCM registration token
					String token = task.getResult();

					DFBnetPushService.getInstance().updateToken(getContext(), token);
				});

				mDrawerAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onLoginInvalid(String message) {
				logout(message);
			}

			@Override
			protected void onError() {
				// A login-check error closes the activity.
				finish();
			}
		};
	}

	@Override
	public Fragment findFragmentByTag(String tag) {
		return getFragmentManager().findFragmentByTag(tag);
	}

	@Override
	public void onLoadFragment(Fragment fragment, String tag, boolean clearBackStack) {
		// Requests with a null fragment, or arriving while the activity is inactive, are dropped.
		if (fragment != null && isActive) {
			mSelectedFragmentCode = DFBLibApiClient.getInstance().getCurrentFragementCode();

			FragmentManager fragmentManager = getFragmentManager();
			if (clearBackStack) {
				// addToBackStack uses the tag as the entry name, so this pops above the entry
				// named after the landing page class. Flag 0 keeps that entry: [Landing, A, B]
				// becomes [Landing]. With no such entry, nothing is popped.
				fragmentManager.popBackStackImmediate(
						LandingPageFragment.class.getName(),
						0
				);
			}

			// Opening the landing page also opens the drawer, unless it is already open.
			if (mSelectedFragmentCode == NaviItemType.LANDING_PAGE
					&& !mDrawerLayout.isDrawerOpen(Gravity.START)) {
				onOpenDrawer();
			}

			fragmentManager
					.beginTransaction()
					.replace(R.id.content_frame, fragment, tag)
					.addToBackStack(tag).commit();
		}
	}

	@Override
	public void onStartActivity(Intent intent) {
		startActivity(intent);
	}

	@Override
	public void onOpenDrawer() {
		mDrawerLayout.openDrawer(Gravity.START);
	}

	@Override
	public void onCloseDrawer() {
		mDrawerLayout.closeDrawer(Gravity.START);
	}

	@Override
	public void setSupportActionBar(Toolbar toolbar) {
		super.setSupportActionBar(toolbar);

		// Each time a toolbar is set, the client receives the drawer together with this activity.
		DFBLibApiClient.getInstance().setDrawerLayout(this, mDrawerLayout);
	}

	@Override
	public ActionBar getSupportActionBar() {
		return super.getSupportActionBar();
	}

	@Override
	public void onUnauthorized(String logoutMessage) {
		Bundle extras = new Bundle();
		// Lets the login activity report its result back through a fresh callback.
		extras.putParcelable("callback", getUserLoginCallback());
		if (logoutMessage != null) {
			extras.putString("logoutMessage", logoutMessage);
		}

		Intent intent = new Intent(this, LoginFragmentActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}
}
