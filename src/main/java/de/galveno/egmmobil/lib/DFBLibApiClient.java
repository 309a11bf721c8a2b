/*
 * Single process-wide entry point to the library. init creates the one instance, which sets up
 * Sugar ORM, configuration and persistence with the application context. getInstance hands that
 * instance out afterwards. Most public methods forward either to a FragmentNavigationManager
 * (drawer, toolbar, fragment navigation, menu list) or to a UserManager (login state, user data,
 * tokens). logoutUser runs its own chain of server calls before clearing stored login data. init
 * must run before any getInstance call, and later init calls are ignored with a warning.
 */
package de.galveno.egmmobil.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.orm.SugarContext;

import de.galveno.egmmobil.lib.config.DFBnetConfiguration;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.model.DFBLibMenuItem;
import de.galveno.egmmobil.lib.model.NaviItemType;
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.network.UserLoginResultReceiver;
import de.galveno.egmmobil.lib.push.DFBnetPushService;
import de.galveno.egmmobil.lib.ui.FragmentNavigationManager;
import de.galveno.egmmobil.lib.ui.UserManager;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.UserVo;
import de.galveno.egmmobil.lib.vo.UserinfoVo;

import java.util.List;

public final class DFBLibApiClient {
    /**
     * Host-side callback that adds drawer, back and activity-start events to the base navigation
     * callback; it is registered through setCallback.
     */
    public interface NavigationCallback extends FragmentNavigationManager.NavigationBaseCallback {
        public void onOpenDrawer();

        public void onCloseDrawer();

        public void onBackPressed();

        public void onStartActivity(Intent intent);
    }

    private FragmentNavigationManager mNaviManager;
    private Context mAppContext;
    /**
     * Shared singleton, read and written only inside the synchronized init and getInstance.
     */
    private static DFBLibApiClient mInstance;
    private UserManager mUserManager;

    private DFBLibApiClient(final Context context, final String baseUrl, final String baseUrlSpectatorsRegistration) {
        // Only the application context is kept, so the long-lived singleton holds no Activity.
        mAppContext = context.getApplicationContext();

        SugarContext.init(mAppContext);

        DFBnetConfiguration.init(mAppContext, baseUrl, baseUrlSpectatorsRegistration);
        PersistenceFacadeFactory.init(mAppContext);

        // The two managers are created last, after ORM, configuration and persistence set-up.
        mNaviManager = new FragmentNavigationManager(mAppContext);
        mUserManager = new UserManager(mAppContext);
    }

    public static synchronized void init(Context context, String baseUrl, String baseUrlSpectatorsRegistration) {
        if (mInstance == null) {
            // The base URLs take effect only on this first call.
            mInstance = new DFBLibApiClient(context.getApplicationContext(), baseUrl, baseUrlSpectatorsRegistration);
        } else {
            // A repeat call keeps the first instance, so base URLs passed later have no effect.
            Util.logWarn("##### DFBLibApiClient.init(Context) has already been called");
        }
    }

    public static synchronized DFBLibApiClient getInstance() {
        if (mInstance == null) {
            // Thrown as a guard with a readable message when init has not run.
            throw new NullPointerException(
                    "DFBLibApiClient.init(Context) must be called for initialization");
        }

        return mInstance;
    }

    /**
     * Closes the ORM and the persistence factory; package-private, so only library classes can
     * call it.
     */
    void destroy() {
        SugarContext.terminate();
        PersistenceFacadeFactory.terminate();
    }

    public void setCallback(NavigationCallback callback) {
        mNaviManager.setCallback(callback);
    }

    /**
     * Package-private hook; FragmentHolderActivity registers itself here on create and resume and
     * passes null on pause.
     */
    void setInternalCallback(FragmentNavigationManager.NavigationBaseCallback callback) {
        mNaviManager.setInternalCallback(callback);
    }

    void setLoginCallback(FragmentNavigationManager.NavigationLoginCallback callback) {
        mNaviManager.setLoginCallback(callback);
    }

    public void dispatchToolbar(Toolbar toolbar) {
        mNaviManager.dispatchToolbar(toolbar);
    }

    public ActionBarDrawerToggle setDrawerLayout(final Activity activity, DrawerLayout drawerLayout) {
        return mNaviManager.setDrawerLayout(activity, drawerLayout);
    }

    public boolean onBackPressed() {
        return mNaviManager.onBackPressed();
    }

    public void openDrawer() {
        mNaviManager.openDrawer();
    }

    public void resetNavigation() {
        // NONE is the code used to mean that no fragment is current.
        setCurrentFragmentCode(NaviItemType.NONE);
    }

    public void setCurrentFragmentCode(NaviItemType fragmentCode) {
        mNaviManager.setCurrentFragmentCode(fragmentCode);
    }

    public NaviItemType getCurrentFragementCode() {
        return mNaviManager.getCurrentFragementCode();
    }

    public boolean isUpArrow() {
        return mNaviManager.isUpArrow();
    }

    public boolean hasBeenUpArrow() {
    	return mNaviManager.hasBeenUpArrow();
    }

    public void openFragment(DFBLibMenuItem menuItem) {
        mNaviManager.openFragment(menuItem);
    }

    public void openLiveticker(String matchId, boolean fanticker) {
    	mNaviManager.openLiveticker(matchId, fanticker);
    }
    
    public void openFragment(NaviItemType fragmentCode) {
        // Opens with no extras.
        openFragment(fragmentCode, null);
    }

    public void openFragment(NaviItemType fragmentCode, Bundle extras) {
        mNaviManager.openFragment(fragmentCode, extras);
    }

    public void openFragmentAndClearBackstack(NaviItemType fragmentCode, Bundle extras) {
    	mNaviManager.openFragmentAndClearBackstack(fragmentCode, extras);
    }
    
    public void dispatchUnauthorized() {
        // A null message means there is no logout text to show.
        dispatchUnauthorized(null);
    }

    public void dispatchUnauthorized(String logoutMessage) {
        mNaviManager.dispatchUnauthorized(logoutMessage);
    }

    public String getFragmentTag(NaviItemType fragmentItemType) {
        return mNaviManager.getFragmentTag(fragmentItemType);
    }
    
    public boolean isFragmentTag(String tag, NaviItemType itemType) {
    	return mNaviManager.isFragmentTag(tag, itemType);
    }

    public List<DFBLibMenuItem> getMenuItemsList() {
        return mNaviManager.getMenuItemsList();
    }

    public void setFantickerMode(boolean fanticker) {
        mUserManager.setFantickerMode(fanticker);
    }

    public boolean isUserLoggedIn() {
        return mUserManager.isUserLoggedIn();
    }

    public boolean isUserValid() {
        return mUserManager.isUserValid();
    }

    public boolean isUserInfoAvailable() {
        return mUserManager.isUserInfoAvailable();
    }

    public UserinfoVo getUserinfo() {
        return mUserManager.getUserinfo();
    }

    public UserVo getUser() {
        return mUserManager.getUser();
    }

    public String getUsername() {
        return mUserManager.getUsername();
    }

    public boolean isUserPersonUser() {
        return mUserManager.isUserPersonUser();
    }

    public Intent checkUser(UserLoginResultReceiver callback) {
        return mUserManager.checkUser(callback);
    }

    /**
     * With a stored token, the push token is deleted first, then the server login token, then
     * local data is cleared. Each step also moves on from onDialogClose, and no result code is
     * checked, so local data is cleared however each request ends.
     */
    public void logoutUser(final DfbnetResultReceiver callback) {
        final PersistenceFacade storage = PersistenceFacadeFactory.getInstance(mAppContext);
        if (storage.isToken()) {
            DFBnetPushService.getInstance().deleteToken(mAppContext,
                new DfbnetResultReceiver(mAppContext) {
                    protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
                        ServiceManager.getInstance(mAppContext).deleteLoginToken(
                                new DfbnetResultReceiver(mAppContext) {
                                    protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {
                                        clearLogout(storage, callback);
                                    }

                                    protected void onDialogClose(int dialogResult, Bundle resultData) {
                                        clearLogout(storage, callback);
                                    }
                                });
                    }

                    protected void onDialogClose(int dialogResult, Bundle resultData) {
                        clearLogout(storage, callback);
                    }
                });
        } else {
            // Without a token, no server call is made and local data is cleared at once.
            clearLogout(storage, callback);
        }
    }

    /**
     * Removes both tokens, the stored users and the cached match list parser, then sends RESULT_OK
     * with no data to the callback; a null callback just skips the report.
     */
    private void clearLogout(final PersistenceFacade storage, final DfbnetResultReceiver callback) {
        storage.deleteToken();
        storage.deleteTokenForTicker();
        storage.deleteUsers();
        storage.saveMatchListParser(null);
        if (callback != null) {
            callback.send(Activity.RESULT_OK, null);
        }
    }

    public Intent checkUserFanticker(ResultReceiver callback) {
        return mUserManager.checkUserFanticker(callback);
    }

    public void clearDFBnetToken() {
        mUserManager.clearDFBnetToken();
    }

    public void deleteToken() {
        mUserManager.deleteToken();
    }

    public void deleteTokenForTicker() {
        mUserManager.deleteTokenForTicker();
    }
}
