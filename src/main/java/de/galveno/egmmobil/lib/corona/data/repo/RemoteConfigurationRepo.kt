/*
 * Fetches the display flags for a postcode. Each missing flag counts as not hidden, and a failed
 * call gives all flags false, so callers always receive a Configuration.
 */
package de.galveno.egmmobil.lib.corona.data.repo

import de.galveno.egmmobil.lib.corona.data.rest.CoronaService
import de.galveno.egmmobil.lib.corona.domain.entity.Configuration
import de.galveno.egmmobil.lib.corona.domain.repo.ConfigurationRepo

class RemoteConfigurationRepo(
    private val coronaService: CoronaService
) : ConfigurationRepo {

    override fun getConfiguration(postcode: String): Configuration = try {
        val configuration = coronaService.getConfiguration(postcode)
        Configuration(
            isPhoneHidden = configuration.isPhoneHidden ?: false,
            isAddressHidden = configuration.isAddressHidden ?: false,
            isCityHidden = configuration.isCityHidden ?: false
        )
    } catch (t: Throwable) {
        // Any error, including a network failure, leaves phone, address and city all visible.
        Configuration(
            isPhoneHidden = false,
            isAddressHidden = false,
            isCityHidden = false
        )
    }
}
