/*
 * Gives every receiver a shared reaction to common result codes and leaves the rest to subclasses.
 * Known codes show an error dialog, invalidate the token, or both, and then call onDialogClose,
 * either from the dialog button or at once. Any other code goes to onReceiveDfbnetResult. A static
 * list of open alert keys keeps connection, availability and timeout dialogs from stacking when
 * several receivers fail together.
 */
package de.galveno.egmmobil.lib.network;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import de.galveno.egmmobil.lib.DFBLibApiClient;
import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.interfaces.OnReLoginListener;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class DfbnetResultReceiver extends ResultReceiver {

    /**
     * Shared by all instances. A key is added when its dialog opens and removed in that dialog's
     * click handler, so while the key is present, later results of the same kind skip the dialog
     * and go straight to onDialogClose.
     */
    private static List<String> alertsOpened = new ArrayList<>();

    private final Context context;
    private final Fragment fragment;

    public DfbnetResultReceiver(Context context) {
        // ResultReceiver posts onReceiveResult to this handler, which runs on the main looper, so
        // dialogs are built on the main thread.
        super(new Handler(context.getMainLooper()));
        this.context = context;
        this.fragment = null;
    }

    public DfbnetResultReceiver(Context context, Fragment fragment) {
        super(new Handler(context.getMainLooper()));
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // A result that arrives after the fragment has been detached is dropped, with no dialog
        // and no call to either abstract method.
        if (fragment != null && !fragment.isAdded()){
            return;
        }

        DFBAlertDialogBuilder builder = new DFBAlertDialogBuilder(context);
        // Back presses and outside touches cannot dismiss the dialog, so closing it goes through
        // the button listener.
        builder.setCancelable(false);

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onDialogClose(resultCode, resultData);
            }
        };

        String errorMessage = null;
        if (resultData != null) {
            // Read under the key "errorMessage"; for RESULT_SERVICE_ERROR a missing or empty
            // message falls back to the common error text.
            errorMessage = resultData.getString("errorMessage");
        }

        switch (resultCode) {
            case Constants.RESULT_SERVICE_ERROR:
                if (TextUtils.isEmpty(errorMessage)) {
                    builder.showError(R.string.errorCommonError, listener);
                } else {
                    builder.showError(errorMessage, listener);
                }
                break;

            // error message, token is invalidated when the dialog is closed
            case Constants.RESULT_SERVICE_API_VERSION_ERROR:
                // The token is invalidated only when the user confirms, and before onDialogClose
                // runs.
                builder.showError(errorMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        invalidateToken();
                        onDialogClose(resultCode, resultData);
                    }
                });
                break;

            case Constants.RESULT_SERVICE_WARNING:
                builder.showError(errorMessage, listener);
                break;

            case Constants.RESULT_SERVICE_INFO:
                // showInfo is given no listener, so this case calls neither onDialogClose nor
                // onReceiveDfbnetResult from here.
                builder.showInfo(errorMessage);
                break;

            // token invalid or expired
            case Constants.RESULT_ERROR_FORBIDDEN:
            case Constants.RESULT_ERROR_NOT_AUTHORIZED:
                // No dialog is shown: the token is invalidated right away and onDialogClose
                // follows immediately.
                invalidateToken();
                onDialogClose(resultCode, resultData);
                break;

            // case: no connection to service
            case Constants.RESULT_ERROR_SERVICE_ERROR:
            case Constants.RESULT_ERROR_SERVICE_NOT_AVAILABLE:
                // prevent showing multiple dialogs
                if (!alertsOpened.contains("notavailable")) {
                    // RESULT_ERROR_SERVICE_ERROR and RESULT_ERROR_SERVICE_NOT_AVAILABLE share the
                    // "notavailable" key, so one open dialog covers both.
                    alertsOpened.add("notavailable");
                    builder.showError(R.string.errorServiceNotAvailable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            alertsOpened.remove("notavailable");
                            onDialogClose(resultCode, resultData);
                        }
                    });
                } else {
                    onDialogClose(resultCode, resultData);
                }
                break;

            case Constants.RESULT_SERVICE_FATAL:
            case Constants.RESULT_REQUEST_FAILED:
                // Always shows the common error text; any message in the bundle is ignored.
                builder.showError(R.string.errorCommonError, listener);
                break;

            case Constants.RESULT_NO_CONNECTION:
                if (!alertsOpened.contains("noconnection")) {
                    alertsOpened.add("noconnection");
                    builder.showError(R.string.errorNoConnectionAvailable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            alertsOpened.remove("noconnection");
                            onDialogClose(resultCode, resultData);
                        }
                    });
                } else {
                    onDialogClose(resultCode, resultData);
                }
                break;
            // case: connection to service timed out
            case Constants.RESULT_TIMEOUT:
                // prevent showing multiple dialogs
                if (!alertsOpened.contains("timeout")) {
                    alertsOpened.add("timeout");
                    builder.showError(R.string.errorServiceNotAvailableRetry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            alertsOpened.remove("timeout");
                            onDialogClose(resultCode, resultData);
                        }
                    });
                } else {
                    onDialogClose(resultCode, resultData);
                }
                break;
            // handle specific error messages
            default:
                // Every code not listed above lands here, including success codes, so subclasses
                // handle those in onReceiveDfbnetResult.
                onReceiveDfbnetResult(resultCode, resultData);
        }
    }

    /**
     * Handles result codes not covered by the common handling
     *
     * @param resultCode returned code
     * @param resultData returned data
     */
    protected abstract void onReceiveDfbnetResult(int resultCode, Bundle resultData);

    /**
     * Called after an error has been handled, e.g. when the error dialog is closed
     */
    protected abstract void onDialogClose(int resultCode, Bundle resultData);

    private void invalidateToken() {
        // Checks the runtime class of the context: a context that implements OnReLoginListener
        // handles the invalid token itself, and otherwise DFBLibApiClient.dispatchUnauthorized is
        // called.
        if (OnReLoginListener.class.isAssignableFrom(context.getClass())) {
            ((OnReLoginListener) context).onTokenInvalid();
        } else {
            DFBLibApiClient.getInstance().dispatchUnauthorized();
        }
    }

    protected Context getContext() {
        return context;
    }
}
