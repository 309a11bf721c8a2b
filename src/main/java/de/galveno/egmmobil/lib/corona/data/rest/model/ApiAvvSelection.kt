/*
 * Gson model that pairs an id with a nullable selection flag, each read from its same-named JSON
 * key.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class ApiAvvSelection(
        @SerializedName("id")
        val id: String?,
        @SerializedName("isSelected")
        val isSelected: Boolean?
)
