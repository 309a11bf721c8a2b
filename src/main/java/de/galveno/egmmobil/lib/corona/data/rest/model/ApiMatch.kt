/*
 * Holds one match record as Gson maps it from JSON: each key named in @SerializedName fills the
 * property of the same name, and the class itself does no parsing or checks. Kickoff comes both as
 * several preformatted strings and as two boolean flags, all kept exactly as sent.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so Kotlin also generates a no-argument
 * constructor. A key missing from the JSON leaves its property null, so callers must handle null
 * for each field, including id, version and the kickoff flags.
 */
data class ApiMatch(
    @SerializedName("matchIdentifier")
    val matchIdentifier: String? = null,

    @SerializedName("homeClubId")
    val homeClubId: String? = null,

    @SerializedName("awayClubLogo")
    val awayClubLogo: String? = null,

    @SerializedName("kickoffTime")
    val kickoffTime: String? = null,

    @SerializedName("kickoffDay")
    val kickoffDay: String? = null,

    @SerializedName("kickoffDateWithDay")
    val kickoffDateWithDay: String? = null,

    @SerializedName("divisionName")
    val divisionName: String? = null,

    @SerializedName("divisionTeamTypeName")
    val divisionTeamTypeName: String? = null,

    @SerializedName("version")
    val version: Int? = null,

    @SerializedName("awayTeamName")
    val awayTeamName: String? = null,

    @SerializedName("homeClubLogo")
    val homeClubLogo: String? = null,

    @SerializedName("divisionLeagueLevelName")
    val divisionLeagueLevelName: String? = null,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("homeTeamName")
    val homeTeamName: String? = null,

    @SerializedName("homeClubNameShort")
    val homeClubNameShort: String? = null,

    @SerializedName("awayClubId")
    val awayClubId: String? = null,

    @SerializedName("kickoffDate")
    val kickoffDate: String? = null,

    @SerializedName("kickoffDateWithoutYear")
    val kickoffDateWithoutYear: String? = null,

    @SerializedName("kickoffToday")
    val kickoffToday: Boolean? = null,

    @SerializedName("kickoffFuture")
    val kickoffFuture: Boolean? = null,

    @SerializedName("venuePostcode")
    val venuePostcode: String? = null,
)
