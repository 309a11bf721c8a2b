/*
 * Declares fetching matches and a Boolean check on a club id, where the home club short name may
 * be null.
 */
package de.galveno.egmmobil.lib.corona.domain.repo

import de.galveno.egmmobil.lib.corona.domain.Outcome
import de.galveno.egmmobil.lib.corona.domain.entity.Match

interface OrganizerMatchesRepo {

    fun getMatches(): Outcome<List<Match>, Throwable>
    fun canProceedWithClub(clubId: String, homeClubShortName: String?): Boolean
}
