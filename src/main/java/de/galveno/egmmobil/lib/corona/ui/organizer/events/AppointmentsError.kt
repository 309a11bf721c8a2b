/*
 * Singleton state for a failed appointments load; it carries no data.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.events

object AppointmentsError : AppointmentsState()
