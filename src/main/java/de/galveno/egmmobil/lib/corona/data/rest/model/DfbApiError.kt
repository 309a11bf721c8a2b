/*
 * Maps an error JSON with messages, a numeric state and untyped content; all fields default to
 * null.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class DfbApiError(
    @SerializedName("messages")
    val messages: List<String>? = null,
    @SerializedName("state")
    val state: Int? = null,
    @SerializedName("content")
    val content: Any? = null
)
