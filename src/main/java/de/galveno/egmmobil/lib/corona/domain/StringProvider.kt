/*
 * Read-only set of text properties for first name, last name, postcode and email problems, so
 * domain code can fetch these messages without holding the text itself.
 */
package de.galveno.egmmobil.lib.corona.domain

interface StringProvider {
    val firstNameInvalid: String
    val firstNameToLong: String
    val firstNameToShort: String
    val lastNameInvalid: String
    val lastNameToLong: String
    val lastNameToShort: String
    val postcodeInvalid: String
    val postcodeToLong: String
    val emailInvalid: String
}
