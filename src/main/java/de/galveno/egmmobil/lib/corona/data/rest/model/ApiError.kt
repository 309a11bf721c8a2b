/*
 * Gson model of an error with a title, a status number and nested errors of type Errors, all
 * defaulting to null.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class ApiError(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("errors")
        val errors: Errors? = null,
        @SerializedName("status")
        val status: Int? = null
)
