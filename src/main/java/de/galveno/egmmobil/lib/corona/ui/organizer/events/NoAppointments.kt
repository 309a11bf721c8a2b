/*
 * Stateless singleton AppointmentsState with one shared instance, so compare by identity.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.events

internal object NoAppointments : AppointmentsState()
