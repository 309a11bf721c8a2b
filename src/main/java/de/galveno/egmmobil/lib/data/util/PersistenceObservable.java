package de.galveno.egmmobil.lib.data.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Keeps one java.util.Observable per ObservableType. Observers of a type are only told about
 * changes of that type, and receive the type as the update argument.
 */
public class PersistenceObservable {

    private final Map<ObservableType, TypeObservable> mObservables = new EnumMap<>(ObservableType.class);

    public void addObserver(Observer observer, ObservableType type) {
        getObservable(type).addObserver(observer);
    }

    public void deleteObserver(Observer observer, ObservableType type) {
        getObservable(type).deleteObserver(observer);
    }

    /**
     * Marks the type as changed. Its observers hear of it with the next notifyObservers(type).
     */
    protected void setChanged(ObservableType type) {
        getObservable(type).markChanged();
    }

    /**
     * Notifies the observers of the type if it was marked changed since the last notification,
     * and clears the mark. Several marks before one notification give a single update.
     */
    public void notifyObservers(ObservableType type) {
        getObservable(type).notifyObservers(type);
    }

    private synchronized TypeObservable getObservable(ObservableType type) {
        TypeObservable observable = mObservables.get(type);
        if (observable == null) {
            observable = new TypeObservable();
            mObservables.put(type, observable);
        }
        return observable;
    }

    private static class TypeObservable extends Observable {

        void markChanged() {
            setChanged();
        }
    }
}
