/*
 * Declares a suspending fetch of all events, so callers must run it inside a coroutine.
 */
package de.galveno.egmmobil.lib.corona.domain.repo

import de.galveno.egmmobil.lib.corona.domain.Outcome
import de.galveno.egmmobil.lib.corona.domain.entity.Event

interface EventsRepo {

    suspend fun getEvents(): Outcome<List<Event>, Throwable>
}
