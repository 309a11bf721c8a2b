/*
 * Registers the corona feature's dependencies in Koin: the organizer view model, the remote
 * repositories, the code validator, two Retrofit 1 REST services and a Room database with its two
 * DAOs. Every definition is a lazily created singleton, and Koin matches each get() by type when a
 * dependent is first requested. Because of this, the order of declarations does not matter. Both
 * services share the same OkHttp timeouts and differ only in endpoint and whether their
 * interceptor adds origin headers.
 */
package de.galveno.egmmobil.lib.corona

import android.app.Application
import android.content.Context
import android.os.Build

import androidx.room.Room

import com.squareup.okhttp.OkHttpClient

import de.galveno.egmmobil.lib.auth.TokenPersistenceService
import de.galveno.egmmobil.lib.config.DFBnetConfiguration
import de.galveno.egmmobil.lib.corona.data.db.CodeDatabase
import de.galveno.egmmobil.lib.corona.data.db.MIGRATION_1_2
import de.galveno.egmmobil.lib.corona.data.repo.RemoteAppointmentsRepo
import de.galveno.egmmobil.lib.corona.data.repo.RemoteClubsRepo
import de.galveno.egmmobil.lib.corona.data.repo.RemoteConfigurationRepo
import de.galveno.egmmobil.lib.corona.data.repo.RemoteEventsRepo
import de.galveno.egmmobil.lib.corona.data.rest.CoronaService
import de.galveno.egmmobil.lib.corona.data.rest.DfbService
import de.galveno.egmmobil.lib.corona.data.validator.CodeValidatorImpl
import de.galveno.egmmobil.lib.corona.domain.repo.AppointmentsRepo
import de.galveno.egmmobil.lib.corona.domain.repo.ClubsRepo
import de.galveno.egmmobil.lib.corona.domain.repo.ConfigurationRepo
import de.galveno.egmmobil.lib.corona.domain.repo.EventsRepo
import de.galveno.egmmobil.lib.corona.domain.validator.CodeValidator
import de.galveno.egmmobil.lib.corona.ui.organizer.OrganizerViewModel
import de.galveno.egmmobil.lib.util.Util

import java.util.concurrent.TimeUnit

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

import retrofit.RequestInterceptor
import retrofit.RestAdapter
import retrofit.client.OkClient

val coronaModule: Module = module {

    single(createdAtStart = false) {
        // Declared as a single rather than a view-model definition, so every injection point gets
        // the same instance and its state outlives any one screen.
        OrganizerViewModel(get(), get(), get(), get(), get(), get(), get())
    }

    single<ClubsRepo>(createdAtStart = false) { RemoteClubsRepo(get(), get()) }
    single<AppointmentsRepo>(createdAtStart = false) { RemoteAppointmentsRepo(get()) }

    // The two service providers return different interface types, which is how Koin tells them
    // apart for the repositories' get() calls.
    single(createdAtStart = false) { provideDfbService(androidContext()) }
    single(createdAtStart = false) { provideCoronaService(androidContext()) }

    single<CodeValidator>(createdAtStart = false) { CodeValidatorImpl(get(), get()) }
    single<EventsRepo>(createdAtStart = false) { RemoteEventsRepo(get(), get()) }
    single<ConfigurationRepo>(createdAtStart = false) { RemoteConfigurationRepo(get()) }

    single(createdAtStart = false) { provideDatabase(androidApplication()) }
    single(createdAtStart = false) { provideCodeDao(get()) }
    single(createdAtStart = false) { provideRegistrationDao(get()) }
}

private fun provideCoronaService(context: Context) =
    provideCoronaRetrofit(context).create(CoronaService::class.java)

private fun provideCoronaRetrofit(context: Context) =
    RestAdapter.Builder()
        .setLogLevel(RestAdapter.LogLevel.BASIC)
        .setEndpoint(DFBnetConfiguration.getInstance().baseUrlSpectatorsRegistration)
        .setClient(
            OkClient(
                OkHttpClient().apply {
                    // The values are in milliseconds: 15 * 1000L gives 15000 ms (15 s) to connect
                    // and 30000 ms (30 s) to read.
                    setConnectTimeout(15 * 1000L, TimeUnit.MILLISECONDS)
                    setReadTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                }
            )
        )
        .setRequestInterceptor(provideRequestInterceptor(context, origin = false))
        .build()

private fun provideDfbService(context: Context) =
    provideDfbRetrofit(context).create(DfbService::class.java)

private fun provideDfbRetrofit(context: Context) =
    RestAdapter.Builder()
        .setLogLevel(RestAdapter.LogLevel.BASIC)
        .setEndpoint(DFBnetConfiguration.getInstance().baseUrl)
        .setClient(
            OkClient(
                OkHttpClient().apply {
                    setConnectTimeout(15 * 1000L, TimeUnit.MILLISECONDS)
                    setReadTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                }
            )
        )
        .setRequestInterceptor(provideRequestInterceptor(context, origin = true))
        .build()

fun provideRequestInterceptor(context: Context, origin: Boolean) =
    DFBnetConfiguration.getInstance().let { config ->
        val language = Util.getCurrentLocale().language
        val userAgent = "android-${Build.VERSION.RELEASE}"
        // The token is loaded anew for each request, so a newly stored token is used without
        // rebuilding the service.
        RequestInterceptor { request ->
            // Auth Header
            TokenPersistenceService.getInstance().loadDFBnetToken(context)?.let { token ->
                if (!token.isError) {
                    // The header is skipped when no token is stored or the token is flagged as an
                    // error. A type "Bearer" with access token "abc" yields "Bearer abc".
                    request.addHeader("Authorization", token.type + " " + token.accessToken)
                }
            }

            // Only the DFB service passes origin = true, so only its requests identify company,
            // application, language, app version and platform.
            if (origin) {
                request.addHeader("Company", config.company)
                request.addHeader("Application", config.application)
                request.addHeader("Language", language)
                request.addHeader("AppVersion", config.versionName)
                request.addHeader("Plattform", userAgent)
            }
        }
    }

/**
 * Upgrading from version 1 to 2 runs MIGRATION_1_2. Any other version change without a registered
 * migration drops and recreates the tables, losing stored codes and registrations.
 */
internal fun provideDatabase(application: Application): CodeDatabase =
    Room.databaseBuilder(application, CodeDatabase::class.java, "code.db")
        .addMigrations(MIGRATION_1_2)
        .fallbackToDestructiveMigration()
        .build()

/**
 * Both DAOs come from the single CodeDatabase instance that Koin injects.
 */
internal fun provideCodeDao(database: CodeDatabase) = database.codeDao

internal fun provideRegistrationDao(database: CodeDatabase) = database.registrationDao
