/*
 * Provides OrganizerMatchesRepo as a RemoteOrganizerMatchesRepo; swapping the implementation means
 * changing only this object, since both constructor arguments are resolved from the scope.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.data.repo.RemoteOrganizerMatchesRepo
import de.galveno.egmmobil.lib.corona.domain.repo.OrganizerMatchesRepo
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object OrganizerMatchesRepoDefinition : (Scope, ParametersHolder) -> OrganizerMatchesRepo {
	override fun invoke(scope: Scope, params: ParametersHolder): OrganizerMatchesRepo = RemoteOrganizerMatchesRepo(
		scope.get(), scope.get()
	)
}
