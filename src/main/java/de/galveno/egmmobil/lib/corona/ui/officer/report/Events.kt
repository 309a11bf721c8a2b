/*
 * Loaded state: the events found for a date string.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

import de.galveno.egmmobil.lib.corona.domain.entity.Event

class Events(val date: String, val events: List<Event>) : EventsState()
