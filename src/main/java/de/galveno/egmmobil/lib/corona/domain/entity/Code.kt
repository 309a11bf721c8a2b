/*
 * A code string tied to an event id, with an appointment flag and a four-value State enum.
 */
package de.galveno.egmmobil.lib.corona.domain.entity

class Code(
    val eventId: String,
    val code: String,
    val isAppointment: Boolean
) {
    enum class State {
        VALID, INVALID, DUPLICATE, DELETED
    }
}
