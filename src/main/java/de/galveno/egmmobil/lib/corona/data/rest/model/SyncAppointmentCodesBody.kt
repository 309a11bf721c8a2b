/*
 * Gson request body carrying an event id and user codes, both nullable and defaulting to null.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class SyncAppointmentCodesBody(
    @SerializedName("eventId")
    val eventId: String? = null,
    @SerializedName("userCodes")
    val userCodes: List<String>? = null
)
