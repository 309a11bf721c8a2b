/*
 * Builds a RegistrationUploader for Koin from two scope-resolved dependencies; the
 * ParametersHolder is accepted to fit the definition signature but unused.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.data.work.RegistrationUploader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RegistrationUploaderDefinition : (Scope, ParametersHolder) -> RegistrationUploader {
	override fun invoke(scope: Scope, params: ParametersHolder): RegistrationUploader = RegistrationUploader(
		scope.get(), scope.get()
	)
}
