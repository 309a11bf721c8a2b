/*
 * Wraps two remote services. One supplies organizer matches that are mapped to domain objects, and
 * the other answers whether a club may proceed, given an optional home club short name.
 */
package de.galveno.egmmobil.lib.corona.data.repo

import android.util.Log
import de.galveno.egmmobil.lib.corona.data.rest.CoronaService
import de.galveno.egmmobil.lib.corona.data.rest.DfbService
import de.galveno.egmmobil.lib.corona.domain.Outcome
import de.galveno.egmmobil.lib.corona.domain.entity.Match
import de.galveno.egmmobil.lib.corona.domain.repo.OrganizerMatchesRepo

class RemoteOrganizerMatchesRepo(
    private val service: DfbService,
    private val coronaService: CoronaService
) : OrganizerMatchesRepo {

    override fun getMatches(): Outcome<List<Match>, Throwable> {
        // A null body or a null mapping result becomes a generic failure, but exceptions from this
        // call are not caught here and reach the caller.
        val data = service.getMatches().content
        val dtos = data?.mapMatches()
        return dtos?.let {
            Outcome.Success(it)
        } ?: run {
            Outcome.Failure(Throwable("API error"))
        }
    }

    override fun canProceedWithClub(clubId: String, homeClubShortName: String?): Boolean {
        return try {
            val response = coronaService.checkMatchAvv(clubId, homeClubShortName)
            // Any 2xx status means yes. Other statuses, and exceptions (which are logged), mean
            // no.
            response.status in 200..299
        } catch (ex: Exception) {
            Log.e("RemoteOrganizerMatchesRepo", ex.message, ex)
            false
        }
    }

}
