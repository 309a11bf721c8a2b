/*
 * Gson request body holding a user's contact details together with the match and event the user is
 * linked to.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

import de.galveno.egmmobil.lib.corona.domain.dto.User

/**
 * All nine fields are non-null, and the Kotlin property appointmentId is serialized under the JSON
 * key eventId.
 */
data class UserBody(
    @SerializedName(value = "firstName")
    val firstName: String,

    @SerializedName(value = "lastName")
    val lastName: String,

    @SerializedName(value = "streetAddress")
    val streetAddress: String,

    @SerializedName(value = "city")
    val city: String,

    @SerializedName(value = "phone")
    val phone: String,

    @SerializedName(value = "postCode")
    val postCode: String,

    @SerializedName(value = "email")
    val email: String,

    @SerializedName(value = "matchId")
    val matchId: String,

    @SerializedName(value = "eventId")
    val appointmentId: String
) {
    /**
     * Copies the seven contact fields from a User in declaration order, then appends the two ids.
     */
    constructor(user: User, matchId: String, appointmentId: String) : this(
        user.firstName,
        user.lastName,
        user.streetAddress,
        user.city,
        user.phone,
        user.postCode,
        user.email,
        matchId,
        appointmentId
    )
}
