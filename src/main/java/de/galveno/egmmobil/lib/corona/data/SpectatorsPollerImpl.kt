/*
 * Polls the server once a minute for how many people were scanned for a match or an appointment,
 * and emits each count through a cold flow. A count from the server is saved to LocalRepo before
 * it is emitted; when the service returns null, the saved count is emitted instead. Exceptions are
 * logged and skip that round, so the loop keeps polling until the collector cancels it.
 */
package de.galveno.egmmobil.lib.corona.data

import android.util.Log

import de.galveno.egmmobil.lib.corona.data.rest.CoronaService
import de.galveno.egmmobil.lib.corona.domain.SpectatorsPoller
import de.galveno.egmmobil.lib.corona.domain.entity.Event
import de.galveno.egmmobil.lib.corona.domain.repo.LocalRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

class SpectatorsPollerImpl(private val coronaService: CoronaService, private val localStorage: LocalRepo) :
    SpectatorsPoller {

    override fun getScanned(event: Event): Flow<Int> = flow {
        while (true) {
            // Network and preferences work runs on the IO dispatcher, while emit stays in the
            // collector's context as flow requires.
            val count = withContext(Dispatchers.IO) {
                try {
                    when (event) {
                        is Event.Spiel -> coronaService.getMatchScannedAmount(event.id)?.also {
                            localStorage.saveCount(
                                event.id,
                                it
                            )
                        } ?: localStorage.getCount(event.id)
                        is Event.Termin -> coronaService.getAppointmentScannedAmount(event.id)?.also {
                            localStorage.saveCount(
                                event.id,
                                it
                            )
                        } ?: localStorage.getCount(event.id)
                    }
                } catch (e: Exception) {
                    // Any exception, including one from saveCount, drops this round's value
                    // instead of ending the flow.
                    Log.e("SpectatorsPoller", e.message, e)
                    null
                }
            }
            // Null means neither the server nor the cache had a count, so this round emits
            // nothing.
            count?.run {
                emit(this)
            }
            delay(60_000)
        }
    }

}
