/*
 * Supplies StringProvider as an AndroidStringProvider wrapping the Android context held by Koin;
 * resolving it fails when Koin was started without an Android context.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.data.AndroidStringProvider
import de.galveno.egmmobil.lib.corona.domain.StringProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StringProviderDefinition : (Scope, ParametersHolder) -> StringProvider {
	override fun invoke(scope: Scope, params: ParametersHolder): StringProvider = AndroidStringProvider(
		scope.androidContext()
	)
}
