/*
 * Declares the backend's endpoints as blocking Retrofit 1 calls. Each method returns either a
 * deserialized model or a raw Response whose status and body the caller must check. Two pairs of
 * methods share a name but take different parameters, and each method is bound to its own path.
 */
package de.galveno.egmmobil.lib.corona.data.rest

import de.galveno.egmmobil.lib.corona.data.rest.model.ApiAvvSelection
import de.galveno.egmmobil.lib.corona.data.rest.model.ApiConfiguration
import de.galveno.egmmobil.lib.corona.data.rest.model.ApiEvent
import de.galveno.egmmobil.lib.corona.data.rest.model.ApiEventBody
import de.galveno.egmmobil.lib.corona.data.rest.model.ApiReport
import de.galveno.egmmobil.lib.corona.data.rest.model.ApiReportRequestBody
import de.galveno.egmmobil.lib.corona.data.rest.model.ClubsBody
import de.galveno.egmmobil.lib.corona.data.rest.model.RegistrationsBody
import de.galveno.egmmobil.lib.corona.data.rest.model.SyncAppointmentCodesBody
import de.galveno.egmmobil.lib.corona.data.rest.model.SyncMatchCodesBody
import de.galveno.egmmobil.lib.corona.data.rest.model.UserBody
import retrofit.client.Response
import retrofit.http.Body
import retrofit.http.DELETE
import retrofit.http.GET
import retrofit.http.POST
import retrofit.http.PUT
import retrofit.http.Path
import retrofit.http.Query
import retrofit.http.Streaming

/**
 * A REST Client using Retrofit for the Corona API.
 */
interface CoronaService {
    @GET("/api/Configuration")
    fun getConfiguration(@Query("postcode") postcode: String): ApiConfiguration

    /**
     * Returns a raw Response, so the caller decides success from the status code.
     */
    @POST("/api/User")
    fun registerUser(@Body user: UserBody): Response

    @POST("/api/User/multiple")
    fun sendRegistrations(@Body registrations: RegistrationsBody): Response

    @GET("/api/User/deletedFancards")
    fun getDeletedFancards(): List<String>

    /**
     * Retrofit leaves a null nameShort out of the query string.
     */
    @GET("/api/Clubs/{clubId}")
    fun checkMatchAvv(@Path("clubId") clubId: String, @Query("nameShort") nameShort: String?): Response

    /**
     * Each array element is sent as its own clubIds query parameter.
     */
    @GET("/api/Clubs")
    fun getAvvSelection(@Query("clubIds") clubIds: Array<String>): List<ApiAvvSelection>

    @POST("/api/Clubs")
    fun saveAvvSelection(@Body clubs: ClubsBody): Response

    /**
     * This overload posts match visitors, while the one taking SyncAppointmentCodesBody posts to
     * the Events path.
     */
    @POST("/api/Matches/visitors")
    fun sendScannedCodes(@Body codes: SyncMatchCodesBody): Response

    @GET("/api/Matches/{matchId}/count")
    fun getMatchScannedAmount(@Path("matchId") matchId: String): Int?

    @GET("/api/Events")
    fun getEvents():List<ApiEvent>

    /**
     * Create and update send the same body type to the same path and differ only in the HTTP
     * method.
     */
    @POST("/api/Events")
    fun createEvent(@Body body: ApiEventBody): Response

    @PUT("/api/Events")
    fun updateEvent(@Body body: ApiEventBody): Response

    @DELETE("/api/Events")
    fun deleteEvent(@Query("eventId") eventId: String): Response

    /**
     * Uses the same path as getAppointmentScannedAmount, but is declared as a non-null Int.
     */
    @GET("/api/Events/{eventId}/count")
    fun getParticipantsCount(@Path("eventId") eventId: String): Int

    @POST("/api/Events/visitors")
    fun sendScannedCodes(@Body codes: SyncAppointmentCodesBody): Response

    @GET("/api/Events/{eventId}/count")
    fun getAppointmentScannedAmount(@Path("eventId") eventId: String): Int?

    @Streaming
    @GET("/api/Matches/{matchId}/report")
    fun generateReport(@Path("matchId") matchId: String,
                       @Query("matchDateTimeString") matchDateTimeString: String,
                       @Query("homeTeamName") homeTeamName: String,
                       @Query("awayTeamName") awayTeamName: String
    ): Response

    /**
     * Streaming keeps the PDF body from being read into memory before it is copied to a file. This
     * variant covers several events in one report.
     */
    @Streaming
    @POST("/api/Events/report")
    fun generateReport(@Body body: ApiReportRequestBody): Response

    /**
     * An empty array adds no query parameter of that name.
     */
    @GET("/api/Events/report/log")
    fun getReports(
            @Query("eventIds") eventIds: Array<String>,
            @Query("matchIds") matchIds: Array<String>
    ): List<ApiReport>

}
