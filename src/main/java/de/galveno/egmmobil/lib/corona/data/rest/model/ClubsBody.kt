/*
 * Wraps a list of ApiClub under the JSON key clubs.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class ClubsBody(
    @SerializedName("clubs")
    val clubs: List<ApiClub>
)
