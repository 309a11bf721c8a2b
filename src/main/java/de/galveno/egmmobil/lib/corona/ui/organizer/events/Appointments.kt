/*
 * Loaded appointments state, carrying the events to show.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.events

import de.galveno.egmmobil.lib.corona.domain.entity.Event

class Appointments(val appointments: List<Event>) : AppointmentsState()
