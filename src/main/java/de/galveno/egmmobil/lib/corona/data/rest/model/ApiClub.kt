/*
 * Gson model of a club: id, logo URL, full and short name, three search strings and a selection
 * flag.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

/**
 * Each property takes its value from the same-named JSON key and is nullable, so a key missing
 * from the JSON leaves it null.
 */
data class ApiClub(
        @SerializedName("id")
        val id: String?,
        @SerializedName("logoUrl")
        val logoUrl: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("nameShort")
        val nameShort: String?,
        @SerializedName("searchString1")
        val searchString1: String?,
        @SerializedName("searchString2")
        val searchString2: String?,
        @SerializedName("searchString3")
        val searchString3: String?,
        @SerializedName("isSelected")
        val isSelected: Boolean?
)
