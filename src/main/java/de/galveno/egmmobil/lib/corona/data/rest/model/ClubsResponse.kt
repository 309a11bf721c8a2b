/*
 * Reads ApiClub entries from the JSON key content into clubs.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class ClubsResponse(
    @SerializedName("content")
    val clubs: List<ApiClub>?
)
