/*
 * Gson request body pairing a match id with a required list of user codes.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class SyncMatchCodesBody(
    @SerializedName("matchId")
    val matchId: String,
    @SerializedName("userCodes")
    val userCodes: List<String>
)
