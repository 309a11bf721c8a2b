/*
 * Creates a ReportViewModel for Koin, filling its two constructor parameters with instances the
 * scope resolves by type; params stay unused.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.ui.officer.report.ReportViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ReportViewModelDefinition : (Scope, ParametersHolder) -> ReportViewModel {
	override fun invoke(scope: Scope, params: ParametersHolder): ReportViewModel = ReportViewModel(
		scope.get(), scope.get()
	)
}
