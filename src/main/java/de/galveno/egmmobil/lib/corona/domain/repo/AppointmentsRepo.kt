/*
 * Declares the appointment operations: listing, creating and updating return an Outcome typed with
 * a Throwable error, while deleting returns a Boolean and the participant count is a plain Int.
 */
package de.galveno.egmmobil.lib.corona.domain.repo

import de.galveno.egmmobil.lib.corona.domain.Outcome
import de.galveno.egmmobil.lib.corona.domain.entity.Appointment
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

interface AppointmentsRepo {

    fun getAppointments(): Outcome<List<Appointment>, Throwable>
    fun createAppointment(clubId: String, date: LocalDate, time: LocalTime, description: String, place: String, zip: String): Outcome<Unit, Throwable>
    /**
     * Takes the same fields as creation, plus the eventId of the appointment to change.
     */
    fun updateAppointment(clubId: String, date: LocalDate, time: LocalTime, description: String, place: String, eventId: String, zip: String): Outcome<Unit, Throwable>
    fun deleteAppointment(eventId: String): Boolean
    fun getParticipantsCount(eventId: String): Int
}
