/*
 * Yields a DbCleaner for Koin with its two dependencies resolved from the scope in constructor
 * order.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.data.work.DbCleaner
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DbCleanerDefinition : (Scope, ParametersHolder) -> DbCleaner {
	override fun invoke(scope: Scope, params: ParametersHolder): DbCleaner = DbCleaner(
		scope.get(), scope.get()
	)
}
