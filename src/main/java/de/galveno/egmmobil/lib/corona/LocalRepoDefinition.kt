/*
 * Binds LocalRepo to LocalPrefs, built from the Android context registered with Koin; resolution
 * fails if Koin was started without one.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.data.LocalPrefs
import de.galveno.egmmobil.lib.corona.domain.repo.LocalRepo
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LocalRepoDefinition : (Scope, ParametersHolder) -> LocalRepo {
	override fun invoke(scope: Scope, params: ParametersHolder): LocalRepo = LocalPrefs(
		scope.androidContext()
	)
}
