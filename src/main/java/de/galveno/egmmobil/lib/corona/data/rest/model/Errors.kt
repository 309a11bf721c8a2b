/*
 * Holds the string list found under the capitalized JSON key Time.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class Errors(
    @SerializedName("Time")
    val time: List<String>? = null
)
