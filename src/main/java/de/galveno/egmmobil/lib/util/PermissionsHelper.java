/*
 * Wraps Android runtime permission checks, rationale queries and requests around the single host
 * given to the constructor: a platform Activity, a platform Fragment or an androidx Fragment. The
 * single-permission methods and requestPermissions first run checkArgs, which throws if the host
 * is null, then dispatch on the non-null field. Below API 23, permissions count as granted, no
 * rationale is needed and requests do nothing. The static hasPermission serves callers that hold
 * only a Context.
 */
package de.galveno.egmmobil.lib.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionsHelper {
    private Activity mActivity = null;
    private Fragment mFragment = null;
    private androidx.fragment.app.Fragment mSupportFragment = null;


    /**
     * Each constructor fills exactly one host field; passing null makes later calls throw
     * IllegalArgumentException.
     */
    public PermissionsHelper(Activity activity) {
        mActivity = activity;
    }

    public PermissionsHelper(Fragment fragment) {
        mFragment = fragment;
    }

    public PermissionsHelper(androidx.fragment.app.Fragment fragment) {
        mSupportFragment = fragment;
    }

    public boolean hasPermission(String permission) {
        checkArgs("hasPermission()");

        // -1 equals PackageManager.PERMISSION_DENIED, so the result stays false if no branch
        // assigns it.
        int result = -1;
        if (isMarshmallow()) {
            if (mActivity != null) {
                result = mActivity.checkSelfPermission(permission);
            } else if (mFragment != null) {
                // getContext() returns null while the fragment is detached, so this needs an
                // attached fragment.
                result = mFragment.getContext().checkSelfPermission(permission);
            } else if (mSupportFragment != null) {
                result = mSupportFragment.getContext().checkSelfPermission(permission);
            }
        } else {
            result = PackageManager.PERMISSION_GRANTED;
        }
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Queries every permission without short-circuit and combines the results with AND or OR. If
     * one permission needs a rationale and another does not, AND gives false and OR gives true. An
     * empty array gives false.
     */
    public boolean shouldExplainRequests(String[] permissions, boolean isAndOperator) {
        Boolean result = null;

        for (String permission : permissions) {
            boolean isPermitted = shouldExplainRequest(permission);
            if (result == null) {
                result = isPermitted;
            } else {
                if (isAndOperator) {
                    result = result & isPermitted;
                } else {
                    result = result | isPermitted;
                }
            }
        }

        return (result != null) ? result : false;
    }

    public boolean shouldExplainRequest(String permission) {
        checkArgs("shouldExplainRequest()");
        if (isMarshmallow()) {
            if (mActivity != null) {
                return mActivity.shouldShowRequestPermissionRationale(permission);
            } else if (mFragment != null) {
                return mFragment.shouldShowRequestPermissionRationale(permission);
            } else if (mSupportFragment != null) {
                return mSupportFragment.shouldShowRequestPermissionRationale(permission);
            }
        }

        return false;
    }

    /**
     * The outcome arrives later through the host's onRequestPermissionsResult, tagged with
     * requestCode.
     */
    public void requestPermissions(String[] permissions, int requestCode) {
        checkArgs("requestPermissions()");
        if (isMarshmallow()) {
            if (mActivity != null) {
                mActivity.requestPermissions(permissions, requestCode);
            } else if (mFragment != null) {
                mFragment.requestPermissions(permissions, requestCode);
            } else if (mSupportFragment != null) {
                mSupportFragment.requestPermissions(permissions, requestCode);
            }
        }
    }

    private void checkArgs(String strMethodName) {
        if (mActivity == null && mFragment == null && mSupportFragment == null) {
            throw new IllegalArgumentException("You have to provide an activity or fragment to the Constructor to use the method " + strMethodName + ".");
        }
    }

    /**
     * Same API 23 rule as the instance method, but reads straight from the given Context.
     */
    public static boolean hasPermission(Context context, String permission) {
        int result = -1;
        if (isMarshmallow()) {
            result = context.checkSelfPermission(permission);
        } else {
            result = PackageManager.PERMISSION_GRANTED;
        }
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
