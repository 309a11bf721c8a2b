package de.galveno.egmmobil.lib.data.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.util.Constants;

/**
 * Receives the local PERSISTENCE_DATA_CHANGED broadcast that the persistence facade sends after
 * marking a type changed, and notifies the facade's observers of that type. Delivery happens on
 * the main thread, so observers may touch views.
 */
public class PersistenceChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ObservableType type = (ObservableType) intent.getSerializableExtra(Constants.INTENT_EXTRA_CHANGED_OBSERVABLE_TYPE);
        PersistenceFacade facade = PersistenceFacadeFactory.getInstance(context);
        if (type != null && facade instanceof PersistenceObservable) {
            ((PersistenceObservable) facade).notifyObservers(type);
        }
    }
}
