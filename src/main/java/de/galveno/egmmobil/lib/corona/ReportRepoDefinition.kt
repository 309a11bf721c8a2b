/*
 * Backs ReportRepo with a RemoteReportRepo built from one scope-resolved dependency and the cache
 * directory of the Android context registered with Koin.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.data.repo.RemoteReportRepo
import de.galveno.egmmobil.lib.corona.domain.repo.ReportRepo
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ReportRepoDefinition : (Scope, ParametersHolder) -> ReportRepo {
	override fun invoke(scope: Scope, params: ParametersHolder): ReportRepo = RemoteReportRepo(
		scope.get(), scope.androidContext().cacheDir
	)
}
