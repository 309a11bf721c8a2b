/*
 * Three flags recording whether the phone, address and city fields are hidden.
 */
package de.galveno.egmmobil.lib.corona.domain.entity

data class Configuration(
    val isPhoneHidden: Boolean,
    val isAddressHidden: Boolean,
    val isCityHidden: Boolean,
)
