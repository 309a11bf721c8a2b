/*
 * Club record in which selected is the only mutable field; Avv.onClubSelection changes it in
 * place.
 */
package de.galveno.egmmobil.lib.corona.domain.entity

data class Club(
    val id: String,
    val logo: String,
    val fullName: String,
    val shortName: String,
    val searchString1: String?,
    val searchString2: String?,
    val searchString3: String?,
    var selected: Boolean
)
