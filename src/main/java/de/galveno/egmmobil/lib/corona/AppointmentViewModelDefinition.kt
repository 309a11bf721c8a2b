/*
 * Builds an AppointmentViewModel for Koin, resolving both constructor arguments from the given
 * scope by their expected types; the parameters holder goes unused.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.ui.appointment.AppointmentViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppointmentViewModelDefinition : (Scope, ParametersHolder) -> AppointmentViewModel {
	override fun invoke(scope: Scope, params: ParametersHolder): AppointmentViewModel = AppointmentViewModel(
		scope.get(), scope.get()
	)
}
