/*
 * Collects the events for one calendar day by fetching officer matches for that date and
 * appointments at the same time. The match request yields a failure when the response has no
 * content, when mapping returns null, or when it throws. Appointments arrive unfiltered and are
 * narrowed to the requested day afterwards. The result fails only when both sources fail.
 */
package de.galveno.egmmobil.lib.corona.data.repo

import de.galveno.egmmobil.lib.corona.data.rest.DfbService
import de.galveno.egmmobil.lib.corona.domain.Blunder
import de.galveno.egmmobil.lib.corona.domain.Outcome
import de.galveno.egmmobil.lib.corona.domain.entity.Event
import de.galveno.egmmobil.lib.corona.domain.entity.Match
import de.galveno.egmmobil.lib.corona.domain.repo.AppointmentsRepo
import de.galveno.egmmobil.lib.corona.domain.repo.OfficerEventsRepo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId

class RemoteOfficerEventsRepo(
    private val service: DfbService,
    private val appointmentsRepo: AppointmentsRepo
) : OfficerEventsRepo {
    private val scope = CoroutineScope(Job())

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    override suspend fun getEvents(date: Date): Outcome<List<Event>, Throwable> {
        // The day used to filter appointments is taken in the device's default time zone.
        val localDate = Instant.ofEpochMilli(date.time).atZone(ZoneId.systemDefault()).toLocalDate()

        val events = mutableListOf<Event>()

        // The same string is passed as both the start and the end of the match query, so that
        // query covers exactly one day.
        val formattedDate = dateFormat.format(date)

        val matchesOperation = scope.async<Outcome<List<Match>, Throwable>> {
            try {
                val data = service.getOfficerMatches(formattedDate, formattedDate).content
                val dtos = data?.mapMatches()
                dtos?.let {
                    Outcome.Success(it)
                } ?: run {
                    Outcome.Failure(Throwable("API error"))
                }
            } catch (ex: Exception) {
                // Any exception is replaced by a generic error, so the original cause is not kept.
                Outcome.Failure(Throwable("API error"))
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

        return if (matches is Outcome.Failure && appointments is Outcome.Failure) {
            // Unlike the other event repository, a double failure here reports a fixed
            // Blunder.Dull value rather than either cause.
            Outcome.Failure(Blunder.Dull)
        } else {
            if (matches is Outcome.Success) {
                events.addAll(matches.value.map { Event.Spiel(it) })
            }
            if (appointments is Outcome.Success) {
                // Only appointments on the requested day
                events.addAll(
                    appointments.value.filter {
                        // Appointments on other days are dropped, so if every appointment falls on
                        // another day, only matches remain in the list.
                        it.localDateTime.toLocalDate() == localDate
                    }.map { Event.Termin(it) })
            }
            Outcome.Success(events)
        }
    }

}
