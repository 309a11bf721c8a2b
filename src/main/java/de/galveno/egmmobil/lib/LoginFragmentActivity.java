/*
 * Hosts the login-area screens. onCreate registers this activity as the login callback of the
 * shared DFBLibApiClient. It then reads an optional caller ResultReceiver and start screen from
 * the intent extras and asks the client to open that screen, or the login screen by default. The
 * client calls back into onLoadFragment, which sets the toolbar title, records which screen is
 * current and swaps the fragment into the container. A login-ok or cancelled result arriving
 * through getLoginCallback is passed on to the caller's receiver and finishes the activity. The
 * callback registration is removed in onPause and set again in onResume.
 */
package de.galveno.egmmobil.lib;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.ui.FragmentNavigationManager;
import de.galveno.egmmobil.lib.ui.user.LoginFragment;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.Util;

/**
 * LoginFragmentActivity, steuert die fragmente die im Login-Bereich angezeigt werden
 */
public class LoginFragmentActivity extends AppCompatActivity implements FragmentNavigationManager.NavigationLoginCallback {
    /**
     * setSupportActionBar always installs this toolbar, whatever toolbar it is passed.
     */
    private Toolbar mToolbar;
    private TextView mTitle;
    /**
     * Screen currently shown. onBackPressed uses it, and onLoadFragment updates it only for the
     * login, password-reset and password-change tags.
     */
    private NaviItemType mFragmentCode;

    /**
     * Resource flag. When true, setSupportActionBar expands the app bar without animation and
     * makes the toolbar visible.
     */
    private boolean mShowToolbar = false;
    /**
     * Receiver supplied by the caller under the "callback" extra. When it is null, login results
     * only finish the activity.
     */
    private ResultReceiver mCallback;
    /**
     * Last fragment handed to onLoadFragment. On the login screen, onBackPressed casts it to
     * LoginFragment.
     */
    private Fragment mFragment;

    /*****************************************************************************
     * STANDARD ACTIVITY
     *****************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_login);

        // Set here as well as in onResume, so the callback is already in place when openFragment
        // runs at the end of onCreate.
        DFBLibApiClient.getInstance().setLoginCallback(this);

        mShowToolbar = getResources().getBoolean(R.bool.show_login_toolbar);

        initToolbar();

        Bundle extras = getIntent().getExtras();

        // Without extras there is no caller receiver, and the start screen falls back to login
        // below.
        if (null != extras) {
            mCallback = extras.getParcelable("callback");
            mFragmentCode = (NaviItemType) extras.getSerializable("selectedFragmentCode");
        }

        if (null == mFragmentCode) {
            mFragmentCode = NaviItemType.LOGIN;
        }

        DFBLibApiClient.getInstance().openFragment(mFragmentCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DFBLibApiClient.getInstance().setLoginCallback(this);
    }

    @Override
    protected void onPause() {
        // Cleared before the superclass pause, so the client keeps no callback to this activity
        // while it is paused.
        DFBLibApiClient.getInstance().setLoginCallback(null);
        super.onPause();
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.ticker_toolbar);
        // mTitle, not the action bar title, shows the screen name, so onLoadFragment writes into
        // this view.
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        DFBLibApiClient.getInstance().dispatchToolbar(mToolbar);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        // The Up arrow enabled below arrives as android.R.id.home and is handled as a back press.
        // The built-in title is hidden because mTitle shows it.
        super.setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        if (mShowToolbar) {
            ((AppBarLayout) findViewById(R.id.ticker_toolbar_wrapper))
                    .setExpanded(true, false);
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new receiver on each call. Only RESULT_LOGIN_OK and REQUEST_CANCELLED are handled;
     * any other code leaves the activity open.
     */
    @Override
    public ResultReceiver getLoginCallback() {
        return new DfbnetResultReceiver(this) {
            @Override
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
                // Each handled code is passed to the caller unchanged with a null bundle before
                // the activity finishes.
                if (resultCode == Constants.RESULT_LOGIN_OK) {
                    if (null != mCallback) {
                        mCallback.send(Constants.RESULT_LOGIN_OK, null);
                    }
                    LoginFragmentActivity.this.finish();
                }

                if (resultCode == Constants.REQUEST_CANCELLED) {
                    if (null != mCallback) {
                        mCallback.send(Constants.REQUEST_CANCELLED, null);
                    }
                    LoginFragmentActivity.this.finish();
                }
            }

            // Dialog-close results are deliberately ignored here.
            @Override
            protected void onDialogClose(int resultCode, Bundle resultData) {
            }
        };
    }



    /*****************************************************************************
     * MENU
     *****************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button goes through the same screen-dependent back logic as
                // the hardware back key.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /*****************************************************************************
     * NAVIGATION LOGIN CALLBACK
     *****************************************************************************/
    @Override
    public void onUnauthorized(String text) {

    }

    @Override
    public Fragment findFragmentByTag(String tag) {
        // Uses the platform fragment manager, the same one onLoadFragment commits to, so tags
        // written there can be found here.
        return getFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void onLoadFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DFBLibApiClient mApiClient = DFBLibApiClient.getInstance();

        // A null fragment changes nothing, neither the title nor mFragmentCode.
        if (null == fragment) {
            return;
        }

        // The tag decides the title and the screen code. An unrecognised tag keeps the previous
        // code, which then still drives onBackPressed.
        if (mApiClient.isFragmentTag(tag, NaviItemType.LOGIN)) {
            if (null != mTitle) mTitle.setText(R.string.loginButtonLogin);
            mFragmentCode = NaviItemType.LOGIN;
        } else if (mApiClient.isFragmentTag(tag, NaviItemType.PASSWORD_RESET)) {
            if (null != mTitle) mTitle.setText(R.string.passwordForgot);
            mFragmentCode = NaviItemType.PASSWORD_RESET;
        } else if (mApiClient.isFragmentTag(tag, NaviItemType.PASSWORD_CHANGE)) {
            if (null != mTitle) mTitle.setText(R.string.passwordChange);
            mFragmentCode = NaviItemType.PASSWORD_CHANGE;
        }

        // A commit after the activity has saved its state throws IllegalStateException; it is
        // logged and swallowed. mFragment has already been set by then.
        try {
            mFragment = fragment;
            ft.replace(R.id.fragment_container, fragment, tag).commit();
        } catch (IllegalStateException e) {
            Util.logError("Exception in onLoadFragment(" + tag + ")", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the reset or change screen returns to login instead of leaving. Example: started
        // with PASSWORD_RESET, the first back opens LOGIN and the second back closes the activity.
        if (mFragmentCode != NaviItemType.LOGIN) {
            DFBLibApiClient.getInstance().openFragment(NaviItemType.LOGIN);
        } else {
            // On the login screen, the fragment is notified first, then the normal back handling
            // runs.
            if (null != mFragment) {
                ((LoginFragment) mFragment).backButtonPressed();
            }
            super.onBackPressed();
        }
    }
}
