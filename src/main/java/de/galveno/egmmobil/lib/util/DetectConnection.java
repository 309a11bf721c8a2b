package de.galveno.egmmobil.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Only reports whether an active network is marked connected. It does not check that any server is
 * actually reachable.
 */
public class DetectConnection {
    /**
     * Checks if the device has internet connection.
     * <p/>
     * When called, this method will check if the device has internet connection
     *
     * @return true: Connection is OK, false: No connection
     */
    public static boolean checkInternetConnection(Context applicationContext) {

        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        return connec.getActiveNetworkInfo() != null && connec.getActiveNetworkInfo().isConnected();
    }
}
