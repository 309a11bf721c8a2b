/*
 * Appointment data whose past, today and future flags are fixed once, at construction, by
 * comparing its date with the current date.
 */
package de.galveno.egmmobil.lib.corona.domain.entity

import org.threeten.bp.LocalDateTime

class Appointment(
    val id: String,
    val localDateTime: LocalDateTime,
    val name: String,
    val place: String,
    val clubId: String,
    val postcode: String,
) {
    val isPast: Boolean
    val isToday: Boolean
    val isFuture: Boolean

    /**
     * Only dates are compared, so any time on today's date counts as today, and exactly one flag
     * is true; the flags are not recomputed if the object outlives midnight.
     */
    init {
        val date = localDateTime.toLocalDate()
        val today = LocalDateTime.now().toLocalDate()
        isPast = date.isBefore(today)
        isToday = date == today
        isFuture = date.isAfter(today)
    }
}
