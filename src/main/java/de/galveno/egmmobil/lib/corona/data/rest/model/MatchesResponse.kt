/*
 * Maps a match list response: content holds ApiMatch entries, messages stays untyped and state is
 * a number.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class MatchesResponse(
    @SerializedName("messages")
    val messages: Any? = null,
    @SerializedName("state")
    val state: Int? = null,
    @SerializedName("content")
    val content: List<ApiMatch>? = null
)
