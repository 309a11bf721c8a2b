/*
 * Holds one match's display and scheduling data, derives a title and a combined date label, and
 * treats two matches as equal when their ids are equal.
 */
package de.galveno.egmmobil.lib.corona.domain.entity

import org.threeten.bp.LocalDateTime

class Match(val id: String, val date: String, val time: String, val day: String, val dateWithoutYear: String, val homeTeam: String, val homeClubShortName: String, val awayTeam: String, val homeClubId: String, val isToday: Boolean, val isFuture: Boolean, val postCode: String, val localDateTime: LocalDateTime) {

    /**
     * Example: homeTeam "A" and awayTeam "B" give the name "A : B".
     */
    val name: String = "$homeTeam : $awayTeam"

    /**
     * An empty day drops the leading day part, giving "date, time" instead of "day, date, time".
     */
    val fullDate = if (day.isNotEmpty()) "$day, $date, $time" else "$date, $time"

    /**
     * Only the id is compared, and hashCode uses that same id, so sets and maps see matches
     * sharing an id as one entry.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Match

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
