/*
 * Constructs a CodeUploader when Koin invokes this object, pulling both dependencies from the
 * scope; any supplied parameters are not read.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.data.work.CodeUploader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CodeUploaderDefinition : (Scope, ParametersHolder) -> CodeUploader {
	override fun invoke(scope: Scope, params: ParametersHolder): CodeUploader = CodeUploader(
		scope.get(), scope.get()
	)
}
