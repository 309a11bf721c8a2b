/*
 * Reads matches and clubs from the DFB API as blocking Retrofit calls, and returns clubs as a raw
 * Response for the caller to parse.
 */
package de.galveno.egmmobil.lib.corona.data.rest

import de.galveno.egmmobil.lib.corona.data.rest.model.MatchesResponse
import retrofit.client.Response
import retrofit.http.GET
import retrofit.http.Query

/**
 * A REST Client using Retrofit for the DFB API.
 */
interface DfbService {
    @GET("/app/spectatorregistration/manager/matches")
    fun getMatches(): MatchesResponse

    @GET("/app/spectatorregistration/evaluator/clubs")
    fun getClubs(): Response

    /**
     * The kickoff bounds are sent exactly as given.
     */
    @GET("/app/spectatorregistration/evaluator/matches")
    fun getOfficerMatches(@Query("kickoffFrom") from: String, @Query("kickoffTo") to: String): MatchesResponse
}
