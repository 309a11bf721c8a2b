/*
 * Declares lookup of a Configuration by postcode, returned directly without an Outcome wrapper.
 */
package de.galveno.egmmobil.lib.corona.domain.repo

import de.galveno.egmmobil.lib.corona.domain.entity.Configuration

interface ConfigurationRepo {

    fun getConfiguration(postcode: String): Configuration
}
