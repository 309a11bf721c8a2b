/*
 * Gson model of an event read from JSON: club id, description, time string, location and id.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key postCode is stored in the property zip, so Kotlin code must read zip.
 */
data class ApiEvent(
    @SerializedName("clubId")
    val clubId: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("timeUtc")
    val timeUtc: String? = null,
    @SerializedName("location")
    val location: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("postCode")
    val zip: String? = null
)
