/*
 * Holds one report record mapped to JSON by Gson; each field is nullable and defaults to null, so
 * absent keys stay null.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class ApiReport(
    @SerializedName("requesterId")
    val requesterId: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("requestedAtUtc")
    val requestedAtUtc: String? = null,
    @SerializedName("email")
    val email: String? = null
)
