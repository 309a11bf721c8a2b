/*
 * Gson model of an event body: club id, description, location, time, event id and post code.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike ApiEvent, the JSON keys here are time and eventId, not timeUtc and id; postCode again
 * maps to zip, and every field defaults to null.
 */
data class ApiEventBody(
        @SerializedName("clubId")
        val clubId: String? = null,
        @SerializedName("description")
        val description: String? = null,
        @SerializedName("location")
        val location: String? = null,
        @SerializedName("time")
        val time: String? = null,
        @SerializedName("eventId")
        val eventId: String? = null,
        @SerializedName("postCode")
        val zip: String? = null
)
