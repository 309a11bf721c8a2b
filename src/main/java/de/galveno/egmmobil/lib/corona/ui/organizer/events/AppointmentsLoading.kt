/*
 * Singleton state shown while appointments are loading; it carries no data.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.events

object AppointmentsLoading : AppointmentsState()
