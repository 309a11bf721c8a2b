/*
 * Gives UI code one object for the login state, the stored user and token cleanup. Every query
 * reads the persistence facade obtained once in the constructor. The two check methods only return
 * Intents built by the service manager and do not start them.
 */
package de.galveno.egmmobil.lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.auth.TokenPersistenceService;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.network.ServiceManager;
import de.galveno.egmmobil.lib.network.UserLoginResultReceiver;
import de.galveno.egmmobil.lib.vo.UserVo;
import de.galveno.egmmobil.lib.vo.UserinfoVo;

public class UserManager {

    private Context mContext;
    private PersistenceFacade mStorage;

    public UserManager(Context context) {
        mContext = context;
        mStorage = PersistenceFacadeFactory.getInstance(context);
    }

    public void setFantickerMode(boolean isFantickerMode) {
        mStorage.setFantickerMode(isFantickerMode);
    }

    public boolean isUserLoggedIn() {
        return mStorage.isUserLoggedIn();
    }

    public boolean isUserValid() {
        return mStorage.isUserValid();
    }

    /**
     * True only when a user is stored and that user carries a userinfo object. It goes through
     * getUserinfo, so each call loads the user from storage again.
     */
    public boolean isUserInfoAvailable() {
        UserinfoVo userinfo = getUserinfo();
        return userinfo!=null;
    }

    public UserinfoVo getUserinfo() {
        UserVo user = getUser();
        if (user!=null) {
            return user.getUserinfo();
        }
        return null;
    }

    public UserVo getUser() {
        return mStorage.loadUser();
    }

    public boolean isUserPersonUser() {
        return mStorage.isUserPersonUser();
    }

    /**
     * Name des aktuellen Benutzers, aber nicht eines Funktionärs.
     */
    public String getUsername() {
        // Guards the dereference below. getUserinfo then runs a second time, so the user is loaded
        // from storage twice per call.
        if (!isUserInfoAvailable()) {
            return null;
        }
        return getUserinfo().getPreferred_username();
    }

    public Intent checkUser(UserLoginResultReceiver callback) {
        return ServiceManager.getInstance(mContext).checkUser(callback);
    }

    public Intent checkUserFanticker(ResultReceiver callback) {
        return ServiceManager.getInstance(mContext).checkUserFanticker(callback);
    }

    /**
     * Clears the token kept by the token service first, then deletes the stored users through the
     * facade. deleteToken below only asks the facade to remove its token and leaves the users in
     * place.
     */
    public void clearDFBnetToken() {
        TokenPersistenceService.getInstance().clearDFBnetToken(mContext);
        mStorage.deleteUsers();
    }

    public void deleteToken() {
        mStorage.deleteToken();
    }

    public void deleteTokenForTicker() {
        mStorage.deleteTokenForTicker();
    }

}
