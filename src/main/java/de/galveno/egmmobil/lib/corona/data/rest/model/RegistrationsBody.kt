/*
 * Wraps a list of ApiRegistration under the JSON key registrations.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class RegistrationsBody(
    @SerializedName("registrations")
    val registrations: List<ApiRegistration>
)
