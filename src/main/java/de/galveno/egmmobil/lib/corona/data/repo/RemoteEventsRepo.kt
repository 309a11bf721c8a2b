/*
 * Builds one combined event list from organizer matches and appointments, fetched concurrently
 * from two repositories on a scope the repo owns. Both fetches start before either is awaited, and
 * any exception they throw becomes a failure outcome instead of propagating.
 */
package de.galveno.egmmobil.lib.corona.data.repo

import de.galveno.egmmobil.lib.corona.domain.Outcome
import de.galveno.egmmobil.lib.corona.domain.entity.Event
import de.galveno.egmmobil.lib.corona.domain.repo.AppointmentsRepo
import de.galveno.egmmobil.lib.corona.domain.repo.EventsRepo
import de.galveno.egmmobil.lib.corona.domain.repo.OrganizerMatchesRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

class RemoteEventsRepo(
    private val appointmentsRepo: AppointmentsRepo,
    private val matchesRepo: OrganizerMatchesRepo
) : EventsRepo {

    private val scope = CoroutineScope(Job())

    override suspend fun getEvents(): Outcome<List<Event>, Throwable> {
        val events = mutableListOf<Event>()

        val matchesOperation = scope.async {
            try {
                matchesRepo.getMatches()
            } catch (ex: Throwable) {
                Outcome.Failure(ex)
            }
        }
        val appointmentsOperation = scope.async {
            try {
                appointmentsRepo.getAppointments()
            } catch (ex: Throwable) {
                Outcome.Failure(ex)
            }
        }

        val matches = matchesOperation.await()
        val appointments = appointmentsOperation.await()

        // Only a double failure fails the call, and it reports the matches error. If just one side
        // fails, its events are left out: if matches fail and three appointments succeed, the
        // result is a success holding three Termin events.
        return if (matches is Outcome.Failure && appointments is Outcome.Failure) {
            Outcome.Failure(matches.failure)
        } else {
            // Matches are added before appointments, so the list is grouped by source, not sorted.
            if (matches is Outcome.Success) {
                events.addAll(matches.value.map { Event.Spiel(it) })
            }
            if (appointments is Outcome.Success) {
                events.addAll(appointments.value.map { Event.Termin(it) })
            }
            Outcome.Success(events)
        }
    }

}
