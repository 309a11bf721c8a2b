/*
 * Contract that returns a Flow of Int counts for a given Event, emitted over time to collectors.
 */
package de.galveno.egmmobil.lib.corona.domain

import de.galveno.egmmobil.lib.corona.domain.entity.Event
import kotlinx.coroutines.flow.Flow

interface SpectatorsPoller {
    fun getScanned(event: Event): Flow<Int>
}
