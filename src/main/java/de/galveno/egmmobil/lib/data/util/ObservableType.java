package de.galveno.egmmobil.lib.data.util;

import java.io.Serializable;

/**
 * The kinds of persisted data that observers can register for. It travels as an intent extra of
 * the PERSISTENCE_DATA_CHANGED broadcast, hence Serializable.
 */
public enum ObservableType implements Serializable {
    TOKEN,
    MATCHES,
    MATCH_DETAILS,
    LIVETICKER_EVENTS,
    LIVETICKER_PLAYERS,
    LIVETICKER_EVENT_PLAYERS,
    TABLE_ENTRIES,
    DIVISIONS,
    REFEREE_DATES,
    REFEREE_ID_CARD,
    FUNCTIONARY_ID_CARD
}
