package de.galveno.egmmobil.lib.corona.domain.dto

/**
 * The contact data of a manually registered spectator.
 */
data class User(
    val firstName: String,
    val lastName: String,
    val streetAddress: String,
    val city: String,
    val phone: String,
    val postCode: String,
    val email: String
)
