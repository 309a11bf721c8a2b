/*
 * Creates an Avv for Koin from one dependency looked up in the scope by type; params are ignored.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.domain.entity.Avv
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AvvDefinition : (Scope, ParametersHolder) -> Avv {
	override fun invoke(scope: Scope, params: ParametersHolder): Avv = Avv(
		scope.get()
	)
}
