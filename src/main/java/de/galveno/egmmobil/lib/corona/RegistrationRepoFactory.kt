/*
 * Koin definition that builds a RemoteRegistrationRepo from the CoronaService and RegistrationDao
 * resolved in the given scope, ignoring the parameters holder.
 */
package de.galveno.egmmobil.lib.corona

import de.galveno.egmmobil.lib.corona.data.db.RegistrationDao
import de.galveno.egmmobil.lib.corona.data.repo.RemoteRegistrationRepo
import de.galveno.egmmobil.lib.corona.data.rest.CoronaService
import de.galveno.egmmobil.lib.corona.domain.repo.RegistrationRepo

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Implements the function type itself, so the object can be passed where Koin expects a definition
 * lambda.
 */
internal object RegistrationRepoFactory : (Scope, ParametersHolder) -> RegistrationRepo {
    override fun invoke(scope: Scope, definition: ParametersHolder): RegistrationRepo {
        return RemoteRegistrationRepo(
            scope.get<CoronaService>(),
            scope.get<RegistrationDao>()
        )
    }
}
