/*
 * Builds the club list from two sources: the club directory comes from the DFB service, and each
 * club's selected flag comes from the corona service's selection, matched by id. getAllClubs
 * returns the same directory with every club unselected. saveClubs sends the whole list with its
 * flags back to the corona service. parseClubs reads the directory reply: a DFB error saying no
 * club was given becomes an empty list, and any other unusable reply becomes null, which the
 * getters turn into an exception.
 */
package de.galveno.egmmobil.lib.corona.data.repo

import com.google.gson.Gson
import de.galveno.egmmobil.lib.corona.data.rest.CoronaService
import de.galveno.egmmobil.lib.corona.data.rest.DfbService
import de.galveno.egmmobil.lib.corona.data.rest.model.ApiClub
import de.galveno.egmmobil.lib.corona.data.rest.model.ClubsBody
import de.galveno.egmmobil.lib.corona.data.rest.model.ClubsResponse
import de.galveno.egmmobil.lib.corona.data.rest.model.DfbApiError
import de.galveno.egmmobil.lib.corona.domain.entity.Club
import de.galveno.egmmobil.lib.corona.domain.repo.ClubsRepo
import java.io.IOException
import java.io.InputStream
import retrofit.client.Response

/* Die Clubs kommen vom DfbService,
 * die Auswahl kommt vom CoronaService.
 * Beides führen wir hier zusammen.
 */

class RemoteClubsRepo(
        private val dfbService: DfbService,
        private val coronaService: CoronaService
) : ClubsRepo {

    private val gson = Gson()

    /**
     * Clubs lacking an id, name or short name are dropped; a club with no entry in the selection
     * counts as unselected.
     */
    override fun getClubs(): List<Club> {
        val response = dfbService.getClubs()
        // Null means a non-200 status or an unrecognised body, and it is thrown so callers see the
        // failure.
        val allClubs = parseClubs(response) ?: throw Exception("Unexpected server error")

        // An empty directory skips the selection call entirely.
        return if (allClubs.isNotEmpty()) {
            // Ids are collected before the name checks, so clubs dropped later for a missing name
            // still appear in the selection query.
            val selection = coronaService.getAvvSelection(allClubs.mapNotNull { it.id }.toTypedArray())
            allClubs.mapNotNull { club ->
                if (club.id != null && club.name != null && club.nameShort != null) {
                    Club(
                            id = club.id,
                            logo = club.logoUrl ?: "",
                            fullName = club.name,
                            shortName = club.nameShort,
                            searchString1 = club.searchString1,
                            searchString2 = club.searchString2,
                            searchString3 = club.searchString3,
                            selected = selection.firstOrNull { it.id == club.id }?.isSelected == true
                    )
                } else {
                    null
                }
            }
        } else {
            listOf()
        }
    }

    /**
     * Same parsing and filtering as getClubs, but without the selection call, so every club is
     * unselected.
     */
    override fun getAllClubs(): List<Club> {
        val response = dfbService.getClubs()
        val allClubs = parseClubs(response) ?: throw Exception("Unexpected server error")

        return if (allClubs.isNotEmpty()) {
            allClubs.mapNotNull { club ->
                if (club.id != null && club.name != null && club.nameShort != null) {
                    Club(
                            id = club.id,
                            logo = club.logoUrl ?: "",
                            fullName = club.name,
                            shortName = club.nameShort,
                            searchString1 = club.searchString1,
                            searchString2 = club.searchString2,
                            searchString3 = club.searchString3,
                            selected = false
                    )
                } else {
                    null
                }
            }
        } else {
            listOf()
        }
    }

    override fun saveClubs(clubs: List<Club>) {
        val body = ClubsBody(
                clubs = clubs.map {
                    ApiClub(
                            id = it.id,
                            logoUrl = it.logo,
                            name = it.fullName,
                            nameShort = it.shortName,
                            searchString1 = it.searchString1,
                            searchString2 = it.searchString2,
                            searchString3 = it.searchString3,
                            isSelected = it.selected
                    )
                })
        val response = coronaService.saveAvvSelection(body)
        // A non-2xx status throws; success returns nothing.
        if (response.status !in 200..299) throw Exception("Unexpected server error")

    }

    /**
     * A non-200 status returns null without reading the body. A body that parses but has no clubs
     * list, or that fails to parse as ClubsResponse, is read again as a DfbApiError.
     */
    @Throws(IOException::class)
    private fun parseClubs(response: Response): List<ApiClub>? {
        var clubs: List<ApiClub>? = null
        if (response.status == 200) {
            val body: InputStream = response.body.`in`()
            val json: String = body.bufferedReader().use { it.readText() }
            try {
                val result: ClubsResponse? = gson.fromJson(json, ClubsResponse::class.java)
                clubs = result?.clubs ?: parseDfbApiError(json)
            } catch (e: Exception) {
                // Malformed JSON can make parseDfbApiError throw as well, and that exception
                // reaches the caller.
                clubs = parseDfbApiError(json)
            }
        }
        return clubs
    }

    private fun parseDfbApiError(json: String): List<ApiClub>? {
        val result: DfbApiError = gson.fromJson(json, DfbApiError::class.java)
        // State 1 with the message "Club nicht angegeben" means there are no clubs, so an empty
        // list is returned; any other error gives null.
        if (result.state == 1 && result.messages?.contains("Club nicht angegeben") == true) {
            return listOf()
        }
        return null
    }

}
