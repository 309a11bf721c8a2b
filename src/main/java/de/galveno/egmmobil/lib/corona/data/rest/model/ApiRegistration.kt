/*
 * Holds one person's name, address and contact details together with a match id, under the JSON
 * keys given by @SerializedName.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

/**
 * All eight values are non-null Strings without defaults, so each must be supplied when the object
 * is constructed.
 */
data class ApiRegistration(

    @SerializedName("firstName")
    val firstName: String,

    @SerializedName("lastName")
    val lastName: String,

    @SerializedName("streetAddress")
    val streetAddress: String,

    @SerializedName("city")
    val city: String,

    @SerializedName("phone")
    val phone: String,

    @SerializedName("postCode")
    val postCode: String,

    @SerializedName("email")
    val email: String,

    @SerializedName("matchId")
    val matchId: String,
)
