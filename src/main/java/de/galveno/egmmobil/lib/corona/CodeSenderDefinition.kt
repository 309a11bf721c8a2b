/*
 * Koin factory for CodeSender: each of its two constructor arguments is fetched from the scope by
 * parameter type.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.data.work.CodeSender
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CodeSenderDefinition : (Scope, ParametersHolder) -> CodeSender {
	override fun invoke(scope: Scope, params: ParametersHolder): CodeSender = CodeSender(
		scope.get(), scope.get()
	)
}
