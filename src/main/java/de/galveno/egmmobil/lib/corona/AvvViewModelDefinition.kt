/*
 * Supplies Koin with an AvvViewModel whose single constructor argument comes from the scope,
 * matched by its declared type.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.ui.officer.avv.AvvViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AvvViewModelDefinition : (Scope, ParametersHolder) -> AvvViewModel {
	override fun invoke(scope: Scope, params: ParametersHolder): AvvViewModel = AvvViewModel(
		scope.get()
	)
}
