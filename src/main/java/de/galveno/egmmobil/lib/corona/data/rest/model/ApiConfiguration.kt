/*
 * Gson model of three nullable flags that say whether phone, address and city are hidden; each
 * defaults to null.
 */
package de.galveno.egmmobil.lib.corona.data.rest.model

import com.google.gson.annotations.SerializedName

data class ApiConfiguration(
    @SerializedName("isPhoneHidden")
    val isPhoneHidden: Boolean? = null,
    @SerializedName("isAddressHidden")
    val isAddressHidden: Boolean? = null,
    @SerializedName("isCityHidden")
    val isCityHidden: Boolean? = null
)
