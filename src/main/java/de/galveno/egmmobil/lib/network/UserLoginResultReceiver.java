/*
 * Drives the steps after a login by reacting to result codes. A user or login result first checks
 * whether the user is valid. A user result then fetches the API configuration, while a fresh login
 * can start GetCode4FussballDETask with this receiver as its callback, so the follow-up codes come
 * back to the same switch. Subclasses learn the outcome only through the abstract callbacks.
 */
package de.galveno.egmmobil.lib.network;

import android.content.Context;
import android.os.Bundle;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.util.Constants;

/**
 * ResultReceiver handling the results of the user login.
 *
 */
public abstract class UserLoginResultReceiver extends DfbnetResultReceiver {

    /**
     * Set at construction; the one-argument constructor sets it to false.
     */
    private final boolean fetchFBDECode;

    public UserLoginResultReceiver(Context context) {
        super(context);
        this.fetchFBDECode = false;
    }

    public UserLoginResultReceiver(Context context, boolean fetchFBDECode) {
        super(context);
        this.fetchFBDECode = fetchFBDECode;
    }

    @Override
    protected void onReceiveDfbnetResult(int resultCode, Bundle resultData) {

        // Result codes not listed in this switch are ignored.
        switch (resultCode) {
            case Constants.RESULT_USER_OK:
            case Constants.RESULT_LOGIN_OK:

                DFBLibApiClient instance = DFBLibApiClient.getInstance();
                // Set before isUserValid is called, so the check below runs with fanticker mode
                // off.
                instance.setFantickerMode(false);

                // check if the user has valid data for this mode
                if (!instance.isUserValid()) {
                    onLoginInvalid(getContext().getString(R.string.loginNoPermission));
                } else if (resultCode != Constants.RESULT_LOGIN_OK) {
                    // fetch api_configuration
                    ServiceManager.getInstance(getContext()).getApiConfiguration(UserLoginResultReceiver.this);
                } else {
                    // fetch the FBDE code if wanted
                    if (fetchFBDECode && instance.isUserPersonUser()) {
                        // The task later reports RESULT_CODE4FBDE_OK or REQUEST_CANCELLED to this
                        // receiver; both are handled further down.
                        new GetCode4FussballDETask(getContext(), this).execute();
                    } else if (isFBDE()) {
                        // Without the code fetch, subclasses returning true from isFBDE get
                        // onLoginValid and all others get onInitialLoginValid.
                        onLoginValid();
                    } else {
                        onInitialLoginValid();
                    }
                }
                break;
            // ApiConfigurationService sends this code after it has saved the menus and features.
            case Constants.RESULT_APICONFIGURATION_OK:
                onLoginValid();
                break;
            case Constants.RESULT_USER_UNAUTHORIZED:
                onLoginInvalid(null);
                break;
            // Also reached when GetCode4FussballDETask finds no code or a state that does not
            // match.
            case Constants.REQUEST_CANCELLED:
                onError();
                break;
            case Constants.RESULT_CODE4FBDE_OK:
                // The code arrives under "result_data", the key GetCode4FussballDETask puts it
                // under.
                onInitialLoginValid(resultData.getString("result_data"));
                break;
        }
    }

    @Override
    protected void onDialogClose(int resultCode, Bundle resultData) {
        // nothing to do by default
    }

    /**
     * Subclasses return true to get onLoginValid instead of onInitialLoginValid after a plain
     * login.
     */
    protected boolean isFBDE() {
        // not in FBDE mode by default
        return false;
    }

    protected abstract void onInitialLoginValid();

    protected abstract void onInitialLoginValid(final String message);

    protected abstract void onLoginValid();

    protected abstract void onLoginInvalid(final String message);

    protected abstract void onError();

}
