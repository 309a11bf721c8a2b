/*
 * Connects the domain appointments to the remote event service. It reads events and converts their
 * UTC time strings to local date-times. It sends new or changed events after converting the local
 * date and time to a UTC timestamp. Writes return an Outcome; a 400 reply, or any RetrofitError
 * that carries a response, goes through checkForWrongRange, which reads the error body to tell a
 * time-range rejection (Blunder.WrongTimeRange) from any other failure (Blunder.Dull). Deletion
 * reports only a Boolean, and participant counts come straight from the service.
 */
package de.galveno.egmmobil.lib.corona.data.repo

import android.util.Log
import com.google.gson.Gson
import de.galveno.egmmobil.lib.corona.data.rest.CoronaService
import de.galveno.egmmobil.lib.corona.data.rest.model.ApiError
import de.galveno.egmmobil.lib.corona.data.rest.model.ApiEventBody
import de.galveno.egmmobil.lib.corona.domain.Blunder
import de.galveno.egmmobil.lib.corona.domain.Outcome
import de.galveno.egmmobil.lib.corona.domain.entity.Appointment
import de.galveno.egmmobil.lib.corona.domain.repo.AppointmentsRepo
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import retrofit.RetrofitError
import retrofit.client.Response

class RemoteAppointmentsRepo(private val service: CoronaService) : AppointmentsRepo {

    // Zeitformat der gelesenen Events
    private val dtf =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
    // Zeitformat für die gesendeten Events (UTC)
    private val dtfBody =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

    /**
     * Events that lack an id, time or club id, or whose time fails to parse, are dropped instead
     * of failing the whole list; only an exception while fetching the events gives a Failure.
     */
    override fun getAppointments(): Outcome<List<Appointment>, Throwable> {
        return try {
            val list = service.getEvents().mapNotNull { serviceEvent ->
                try {
                    // A null timeUtc makes this parse throw, and the catch below drops the event.
                    // Example: "2021-03-01T10:00:00" read as UTC becomes 11:00 local when the
                    // device zone is Europe/Berlin (UTC+1 in winter).
                    val dt = LocalDateTime.parse(
                        serviceEvent.timeUtc, dtf
                    ).atZone(ZoneId.of("UTC"))
                        .withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()

                    if (serviceEvent.id == null || serviceEvent.timeUtc == null || serviceEvent.clubId == null) {
                        null
                    } else {
                        // Missing description, location and zip become empty strings, so the
                        // entity holds no nulls for them.
                        Appointment(
                            id = checkNotNull(serviceEvent.id),
                            localDateTime = dt,
                            name = serviceEvent.description ?: "",
                            place = serviceEvent.location ?: "",
                            clubId = serviceEvent.clubId,
                            postcode = serviceEvent.zip ?: ""
                        )
                    }
                } catch (e: Exception) {
                    null
                }
            }
            Outcome.Success(list)
        } catch (t: Throwable) {
            Outcome.Failure(t)
        }
    }

    /* rechnet Datum und Uhrzeit in das UTC-Format um, das der Service braucht */
    override fun createAppointment(
        clubId: String,
        date: LocalDate,
        time: LocalTime,
        description: String,
        place: String,
        zip: String,
    ): Outcome<Unit, Throwable> {
        return try {
            // Example: 2021-06-01 at 18:00 in a UTC+2 zone becomes 16:00 UTC and is sent as
            // "2021-06-01T16:00:00.000Z".
            val dt = ZonedDateTime.of(date, time, ZoneId.systemDefault())
                .withZoneSameInstant(ZoneId.of("UTC"))
            val body = ApiEventBody(
                clubId = clubId,
                description = description,
                location = place,
                time = dtfBody.format(dt),
                zip = zip,
            )
            val response = service.createEvent(body)
            // Any 2xx status is success; a 400 is checked for a time-range error; every other
            // status becomes Blunder.Dull.
            when (response.status) {
                in 200..299 -> Outcome.Success(Unit)
                400 -> checkForWrongRange(response)
                else -> Outcome.Failure(Blunder.Dull)
            }
        } catch (t: Throwable) {
            // Retrofit throws RetrofitError for failed calls, so an error response is checked here
            // too, whatever its status; with no response, as on a network failure, the raw
            // throwable is returned.
            if (t is RetrofitError) {
                val response: Response? = t.response
                if (response != null) checkForWrongRange(response) else Outcome.Failure(t)
            } else {
                Outcome.Failure(t)
            }
        }
    }

    /* rechnet Datum und Uhrzeit in das UTC-Format um, das der Service braucht */
    override fun updateAppointment(
        clubId: String,
        date: LocalDate,
        time: LocalTime,
        description: String,
        place: String,
        eventId: String,
        zip: String,
    ): Outcome<Unit, Throwable> {
        return try {
            // Same UTC conversion and status handling as createAppointment, with eventId added to
            // the body to identify the event.
            val dt = ZonedDateTime.of(date, time, ZoneId.systemDefault())
                .withZoneSameInstant(ZoneId.of("UTC"))
            val body = ApiEventBody(
                clubId = clubId,
                description = description,
                location = place,
                time = dtfBody.format(dt),
                eventId = eventId,
                zip = zip
            )
            val response = service.updateEvent(body)
            when (response.status) {
                in 200..299 -> Outcome.Success(Unit)
                400 -> checkForWrongRange(response)
                else -> Outcome.Failure(Blunder.Dull)
            }
        } catch (it: Throwable) {
            if (it is RetrofitError) {
                val response: Response? = it.response
                if (response != null) checkForWrongRange(response) else Outcome.Failure(it)
            } else {
                Outcome.Failure(it)
            }
        }
    }

    /**
     * Not wrapped, so any exception from the service reaches the caller.
     */
    override fun getParticipantsCount(eventId: String): Int = service.getParticipantsCount(eventId)

    /**
     * Any exception is logged and reported as false, so callers cannot tell a network failure from
     * a rejected delete.
     */
    override fun deleteAppointment(eventId: String): Boolean {
        return try {
            val status = service.deleteEvent(eventId).status
            return status in 200..299
        } catch (t: Exception) {
            Log.e("RemoteEventsRepo", t.message, t)
            false
        }
    }

    /**
     * Reads the error body as an ApiError; a body that cannot be read or parsed counts as having
     * no error detail. Only the exact message "Specified time not in timespan." among the time
     * errors gives WrongTimeRange, and both branches return a Failure.
     */
    private fun checkForWrongRange(response: Response): Outcome<Unit, Throwable> {
        val apiError: ApiError? = try {
            val json: String = response.body.`in`().bufferedReader().use { it.readText() }
            Gson().fromJson(json, ApiError::class.java)
        } catch (e: Exception) {
            null
        }
        // The "== true" check turns every null case (no error, no errors, no time list) into
        // false.
        val hasTimeRangeError = apiError?.errors?.time?.contains("Specified time not in timespan.") == true

        return if (hasTimeRangeError) {
            Outcome.Failure(Blunder.WrongTimeRange)
        } else {
            Outcome.Failure(Blunder.Dull)
        }
    }
}
