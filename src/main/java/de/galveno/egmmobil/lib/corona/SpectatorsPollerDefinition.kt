/*
 * Maps SpectatorsPoller to SpectatorsPollerImpl, constructing it from two scope-resolved
 * dependencies so callers depend only on the domain interface.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.data.SpectatorsPollerImpl
import de.galveno.egmmobil.lib.corona.domain.SpectatorsPoller
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SpectatorsPollerDefinition : (Scope, ParametersHolder) -> SpectatorsPoller {
	override fun invoke(scope: Scope, params: ParametersHolder): SpectatorsPoller = SpectatorsPollerImpl(
		scope.get(), scope.get()
	)
}
