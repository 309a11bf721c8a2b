/*
 * Describes one match for JSON: its date-time kept as unparsed text, home and away team names, a
 * match ID and a postcode, each null when missing.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class MatchesItem(
    @SerializedName("matchDateTimeString")
    val matchDateTimeString: String? = null,
    @SerializedName("awayTeamName")
    val awayTeamName: String? = null,
    @SerializedName("homeTeamName")
    val homeTeamName: String? = null,
    @SerializedName("matchId")
    val matchId: String? = null,
    @SerializedName("postCode")
    val postCode: String? = null
)
