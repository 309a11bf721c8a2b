/*
 * Hosts one library fragment at a time in the content frame, chosen by the NaviItemType passed as
 * "selectedFragmentCode" in the intent extras. The activity registers itself as the internal
 * navigation callback of DFBLibApiClient, so openFragment calls come back to onLoadFragment, which
 * swaps the fragment in and remembers it. Registration happens in onCreate and onResume and is
 * cleared in onPause. The code and the current fragment are saved across recreation. An invalid
 * token or an unauthorized call sends the user to LoginFragmentActivity.
 */
package de.galveno.egmmobil.lib;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.OnReLoginListener;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.ui.FragmentNavigationManager;
import de.galveno.egmmobil.lib.ui.WebViewFragment;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;
import de.galveno.egmmobil.lib.util.Util;

public class FragmentHolderActivity extends AppCompatActivity implements
        FragmentNavigationManager.NavigationBaseCallback, OnReLoginListener {
    /**
     * Stays NONE until it is read from the saved state or the intent.
     */
    private NaviItemType mFragmentCode = NaviItemType.NONE;
    private Fragment mFragment = null;
    private TextView mTitle;
    private Toolbar mToolbar;
    /**
     * Read during onCreate, so a subclass must set it before calling super.onCreate.
     */
    protected boolean isExternal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.fragment_holder);

        final DFBLibApiClient apiClient = DFBLibApiClient.getInstance();
        // Registering before openFragment lets the resulting onLoadFragment call reach this
        // activity.
        apiClient.setInternalCallback(this);

        if (savedInstanceState != null) {
            // On recreation, the saved code and fragment are restored and the fragment is opened
            // again only when none was restored.
            this.mFragmentCode = (NaviItemType) savedInstanceState.getSerializable("selectedFragmentCode");
            mFragment = getFragmentManager().getFragment(savedInstanceState, "currentFragment");
            if (mFragment == null) {
                apiClient.openFragment(mFragmentCode);
            }
        } else {
            // The intent must carry extras; with none, getExtras() returns null and this line
            // throws.
            mFragmentCode = (NaviItemType) getIntent().getExtras().getSerializable("selectedFragmentCode");
            if (!isExternal) {
                // NONE leaves nothing to show, so an error dialog appears and the activity
                // finishes when it is dismissed.
                if (mFragmentCode == NaviItemType.NONE) {
                    new DFBAlertDialogBuilder(this).showError(R.string.errorCommonError, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            FragmentHolderActivity.this.finish();
                        }
                    }
                    );
                } else {
                    // All intent extras are passed on as the fragment's extras.
                    apiClient.openFragment(mFragmentCode, this.getIntent().getExtras());
                }
            }
        }

        if (Util.isLollipop()) {
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so the flag is added first.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DFBLibApiClient.getInstance().setInternalCallback(this);
    }

    @Override
    protected void onPause() {
        // Cleared before the paused state begins, so navigation results stop reaching this
        // activity until onResume.
        DFBLibApiClient.getInstance().setInternalCallback(null);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("selectedFragmentCode", mFragmentCode);
        // Only a loaded fragment is saved; without one, onCreate reopens the saved code on
        // recreation.
        if (mFragment != null) {
            getFragmentManager().putFragment(outState, "currentFragment", mFragment);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        // The home arrow finishes the whole activity rather than stepping back through fragments.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Util.logDebug("##### FragmentHolderActivity.onBackPressed()");
        // Only a WEBVIEW fragment may handle back itself; a true result from it consumes the
        // press.
        if (mFragmentCode == NaviItemType.WEBVIEW) {
            WebViewFragment fragment = (WebViewFragment) findFragmentByTag(DFBLibApiClient.getInstance().getFragmentTag(NaviItemType.WEBVIEW));

            if (fragment != null && fragment.handleBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Any toolbar used as the action bar gets the up arrow and no title text.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        ActionBar ab = super.getSupportActionBar();

        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    @Override
    public Fragment findFragmentByTag(String tag) {
        return getFragmentManager().findFragmentByTag(tag);
    }

    public void onLoadFragment(Fragment fragment, String tag, boolean clearBackStack) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A null fragment is ignored, and the transaction begun above is never committed.
        if (fragment == null) {
            return;
        }

        try {
            // Assigned before commit, so it is kept even when commit throws IllegalStateException,
            // as it does after the activity state has been saved; the error is only logged.
            mFragment = fragment;
            ft.replace(R.id.content_frame, fragment, tag);
            ft.commit();
        } catch (java.lang.IllegalStateException e) {
            Util.logError("Exception in onLoadFragment(" + tag + ")", e);
        }
    }

    @Override
    public void onTokenInvalid() {
        // Clears the stored token and users, then goes to login with no message.
        PersistenceFacade persistenceFcade = PersistenceFacadeFactory.getInstance(getBaseContext());

        persistenceFcade.deleteToken();
        persistenceFcade.deleteUsers();

        onUnauthorized(null);
    }

    @Override
    public void onUnauthorized(String logoutMessage) {
        Bundle args = new Bundle();
        // A receiver whose handlers do nothing is passed as "callback", so the login screen has
        // something to send to, but no result is acted on here.
        args.putParcelable("callback", getCallback());
        if (logoutMessage != null) {
            args.putString("logoutMessage", logoutMessage);
        }

        Intent loginIntent = new Intent(this, LoginFragmentActivity.class);
        loginIntent.putExtras(args);
        startActivity(loginIntent);
    }

    private ResultReceiver getCallback() {
        return new DfbnetResultReceiver(this) {
            protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
            }

            protected void onDialogClose(int dialogResult, Bundle resultData) {
            }
        };
    }
}
