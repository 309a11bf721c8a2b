/*
 * Carries a report request as JSON: a postcode, event IDs and MatchesItem entries, each null when
 * absent.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class ApiReportRequestBody(
    @SerializedName("postcode")
    val postcode: String? = null,
    @SerializedName("eventIds")
    val eventIds: List<String>? = null,
    @SerializedName("matches")
    val matches: List<MatchesItem>? = null
)
