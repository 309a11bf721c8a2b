/*
 * Sealed row kinds for an event list, each carrying an integer view type code.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.events

import de.galveno.egmmobil.lib.corona.domain.entity.Event

internal sealed class Item(val type: Int) {
    /**
     * The type comes from the caller, and lastInSection can be changed later; it starts as false.
     */
    class AnyEvent(
        type: Int,
        val event: Event,
        var lastInSection: Boolean = false
    ) : Item(type)

    object TodayHeader : Item(102)
    object FutureHeader : Item(103)
    object Footer : Item(104)
}
