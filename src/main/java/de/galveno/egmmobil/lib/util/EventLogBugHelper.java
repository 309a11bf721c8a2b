/*
 * Re-sets a menu item's condensed title as a plain String only when isLGDeviceBeforeJellyBean is
 * true, which it never is.
 */
package de.galveno.egmmobil.lib.util;

import android.os.Build;
import android.view.MenuItem;

public class EventLogBugHelper {

    public static void cleanItemTitleForLGDevices(final MenuItem item) {
        if (item.getTitleCondensed() != null && isLGDeviceBeforeJellyBean()) {
            item.setTitleCondensed(item.getTitleCondensed().toString());
        }
    }

    public static boolean isLGDeviceBeforeJellyBean() {
        if (!isManufacturer("LG")) {
            isManufacturer("LGE");
        }
        return false;
    }

    private static boolean isManufacturer(String company) {
        // Case-sensitive substring test on manufacturer or model, so "LG" also matches "LGE".
        return Build.MANUFACTURER.contains(company) || Build.MODEL.contains(company);
    }

}
