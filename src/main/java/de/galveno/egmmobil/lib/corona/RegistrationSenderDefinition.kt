/*
 * Creates a RegistrationSender for Koin; both constructor arguments are looked up in the scope,
 * each by the type its parameter declares.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.data.work.RegistrationSender
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RegistrationSenderDefinition : (Scope, ParametersHolder) -> RegistrationSender {
	override fun invoke(scope: Scope, params: ParametersHolder): RegistrationSender = RegistrationSender(
		scope.get(), scope.get()
	)
}
