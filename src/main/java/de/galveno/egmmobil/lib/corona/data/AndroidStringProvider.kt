/*
 * Supplies the domain's validation error messages from Android string resources, so domain code
 * gets localized texts without depending on Context.
 */
package de.galveno.egmmobil.lib.corona.data

import android.content.Context
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.domain.StringProvider

/**
 * Each getter calls getString on every read, so the text follows the context's current
 * configuration and nothing is cached.
 */
class AndroidStringProvider(private val context: Context) : StringProvider {
    override val postcodeInvalid: String
        get() = context.getString(R.string.corona_invalid_postcode)
    override val postcodeToLong: String
        get() = context.getString(R.string.corona_invalid_postcode)
    override val emailInvalid: String
        get() = context.getString(R.string.corona_email_error)
    override val lastNameInvalid: String
        get() = context.getString(R.string.corona_last_name_invalid)
    /**
     * Too-long and too-short last names get their own resources, separate from the plain
     * invalid-name message.
     */
    override val lastNameToLong: String
        get() = context.getString(R.string.corona_last_name_to_long)
    override val lastNameToShort: String
        get() = context.getString(R.string.corona_last_name_to_short)
    override val firstNameInvalid: String
        get() = context.getString(R.string.corona_first_name_invalid)
    override val firstNameToLong: String
        get() = context.getString(R.string.corona_first_name_to_long)
    override val firstNameToShort: String
        get() = context.getString(R.string.corona_first_name_to_short)

}
