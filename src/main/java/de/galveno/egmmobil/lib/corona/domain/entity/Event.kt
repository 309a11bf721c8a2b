/*
 * Wraps either a Match or an Appointment behind one Event type, copying their shared fields into
 * the base constructor so code handling events reads id, name, time, club and postcode alike for
 * both kinds.
 */
package de.galveno.egmmobil.lib.corona.domain.entity

import org.threeten.bp.LocalDateTime

sealed class Event(val id: String, val name: String, val localDateTime: LocalDateTime, val isToday: Boolean, val isFuture: Boolean, val clubId: String, val postcode: String) {

    /**
     * A match event takes the home club's id as its club id.
     */
    class Spiel(val match: Match) : Event(match.id, match.name, match.localDateTime, match.isToday, match.isFuture, match.homeClubId, match.postCode)

    class Termin(val appointment: Appointment) : Event(appointment.id, appointment.name, appointment.localDateTime, appointment.isToday, appointment.isFuture, appointment.clubId, appointment.postcode)
}
