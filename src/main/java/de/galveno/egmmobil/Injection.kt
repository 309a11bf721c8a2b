/*
 * Collects the corona dependency definitions into one Koin module and starts the global Koin
 * context with it and coronaModule, so definitions can reach the Application. start has to run
 * before anything resolves these types. It should run only once per process, because startKoin
 * sets up a single global context.
 */
package de.galveno.egmmobil

import android.app.Application

import de.galveno.egmmobil.lib.corona.AppointmentViewModelDefinition
import de.galveno.egmmobil.lib.corona.AvvDefinition
import de.galveno.egmmobil.lib.corona.AvvViewModelDefinition
import de.galveno.egmmobil.lib.corona.CodeSenderDefinition
import de.galveno.egmmobil.lib.corona.CodeUploaderDefinition
import de.galveno.egmmobil.lib.corona.DbCleanerDefinition
import de.galveno.egmmobil.lib.corona.LocalRepoDefinition
import de.galveno.egmmobil.lib.corona.OfficerEventsRepoDefinition
import de.galveno.egmmobil.lib.corona.OrganizerMatchesRepoDefinition
import de.galveno.egmmobil.lib.corona.RegistrationRepoFactory
import de.galveno.egmmobil.lib.corona.RegistrationSenderDefinition
import de.galveno.egmmobil.lib.corona.RegistrationUploaderDefinition
import de.galveno.egmmobil.lib.corona.ReportRepoDefinition
import de.galveno.egmmobil.lib.corona.ReportViewModelDefinition
import de.galveno.egmmobil.lib.corona.SpectatorsPollerDefinition
import de.galveno.egmmobil.lib.corona.StringProviderDefinition
import de.galveno.egmmobil.lib.corona.coronaModule

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Starts Koin for the app: coronaModule and the corona definitions, each one instance for the whole
 * app, like the definitions in coronaModule.
 */
object Injection {

    /**
     * Each single keeps one instance per Koin context, created when it is first requested and
     * registered under the type its definition returns.
     */
    private val definitionsModule = module {
        single(definition = AppointmentViewModelDefinition)
        single(definition = AvvDefinition)
        single(definition = AvvViewModelDefinition)
        single(definition = CodeSenderDefinition)
        single(definition = CodeUploaderDefinition)
        single(definition = DbCleanerDefinition)
        single(definition = LocalRepoDefinition)
        single(definition = OfficerEventsRepoDefinition)
        single(definition = OrganizerMatchesRepoDefinition)
        single(definition = RegistrationRepoFactory)
        single(definition = RegistrationSenderDefinition)
        single(definition = RegistrationUploaderDefinition)
        single(definition = ReportRepoDefinition)
        single(definition = ReportViewModelDefinition)
        single(definition = SpectatorsPollerDefinition)
        single(definition = StringProviderDefinition)
    }

    @JvmStatic
    fun start(application: Application) {
        startKoin {
            // Makes the Application resolvable inside definitions, for instance through
            // androidContext().
            androidContext(application)
            // Both modules load into the same context, so a definition in one can resolve types
            // from the other when its instance is created.
            modules(coronaModule, definitionsModule)
        }
    }
}
