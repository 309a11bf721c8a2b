/*
 * Declares a suspending fetch of events for a given Date, with failures typed as Throwable in the
 * Outcome.
 */
package de.galveno.egmmobil.lib.corona.domain.repo

import de.galveno.egmmobil.lib.corona.domain.Outcome
import de.galveno.egmmobil.lib.corona.domain.entity.Event
import java.util.Date

interface OfficerEventsRepo {

    suspend fun getEvents(date: Date): Outcome<List<Event>, Throwable>
}
