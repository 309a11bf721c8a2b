/*
 * Turns a list of nullable API matches into domain Match objects. Entries are dropped if null, or
 * missing an id, kickoff date, kickoff time or home club id, or both team names, or if their
 * kickoff fails to parse. The parse pattern is day-first, with '.' or '/' as the separator chosen
 * from the date string, applied to date and time joined by a space.
 */
@file:JvmName("MatchesMapperKt")

package de.galveno.egmmobil.lib.corona.data.repo

import de.galveno.egmmobil.lib.corona.data.rest.model.ApiMatch
import de.galveno.egmmobil.lib.corona.domain.entity.Match
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

internal fun List<ApiMatch?>.mapMatches(): List<Match> {
    return mapNotNull { cMatch ->
        val kickoff = try {
            // kickoff dates arrive either with '.' or with '/' as separator
            val formatter: DateTimeFormatter = if (cMatch?.kickoffDate?.contains('.') == true) {
                DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
            } else {
                // Also chosen for a null date; for example '05/09/2021' with '15:30' parses to
                // 2021-09-05T15:30.
                DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
            }
            LocalDateTime.parse("${cMatch?.kickoffDate} ${cMatch?.kickoffTime}", formatter)
        } catch (t: Throwable) {
            null
        }
        if (cMatch == null || cMatch.id.isNullOrEmpty()
            || cMatch.kickoffDate.isNullOrEmpty()
            || cMatch.kickoffTime.isNullOrEmpty()
            || (cMatch.homeTeamName.isNullOrEmpty() && cMatch.awayTeamName.isNullOrEmpty())
            || cMatch.homeClubId.isNullOrEmpty()
            || kickoff == null
        ) {
            null
        } else {
            // Optional text falls back to empty strings, missing team names to '-', and flags to
            // false.
            Match(
                id = cMatch.id,
                date = cMatch.kickoffDate,
                time = cMatch.kickoffTime,
                day = cMatch.kickoffDay ?: "",
                dateWithoutYear = cMatch.kickoffDateWithoutYear ?: "",
                homeTeam = cMatch.homeTeamName ?: "-",
                homeClubShortName = cMatch.homeClubNameShort ?: "",
                awayTeam = cMatch.awayTeamName ?: "-",
                homeClubId = cMatch.homeClubId,
                isToday = cMatch.kickoffToday ?: false,
                isFuture = cMatch.kickoffFuture ?: false,
                postCode = cMatch.venuePostcode ?: "",
                localDateTime = kickoff
            )
        }
    }
}
