/*
 * Answers requests for OfficerEventsRepo with a RemoteOfficerEventsRepo, so callers see only the
 * interface; its two dependencies come from the scope.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.data.repo.RemoteOfficerEventsRepo
import de.galveno.egmmobil.lib.corona.domain.repo.OfficerEventsRepo
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object OfficerEventsRepoDefinition : (Scope, ParametersHolder) -> OfficerEventsRepo {
	override fun invoke(scope: Scope, params: ParametersHolder): OfficerEventsRepo = RemoteOfficerEventsRepo(
		scope.get(), scope.get()
	)
}
