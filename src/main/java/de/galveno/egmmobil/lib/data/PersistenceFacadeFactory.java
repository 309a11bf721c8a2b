/*
 * Holds one shared PersistenceFacade backed by Sugar ORM. It is created on first use, and all
 * three methods lock on the class.
 */
package de.galveno.egmmobil.lib.data;

import android.content.Context;
import android.util.Log;

import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;

public class PersistenceFacadeFactory {

    private static PersistenceFacade storage = null;

    public static synchronized PersistenceFacade getInstance(final Context context) {
        if (storage == null)
            init(context);
        return storage;
    }

    public static synchronized void init(final Context context) {
        if (storage != null) {
            // A second init is ignored with a warning, so the instance that already exists stays
            // in use.
            Log.w("dfbnetmobil", ("PersistenceFacade has already been initiated"));
            return;
        }
        // The application context is passed so the shared facade holds no shorter-lived context.
        storage = new PersistenceFacadeLocalSugarImpl(context.getApplicationContext());
    }

    public static synchronized void terminate() {
        // storage is left set, so getInstance afterwards returns the same instance.
        storage.unregisterReceiver();
    }
}
