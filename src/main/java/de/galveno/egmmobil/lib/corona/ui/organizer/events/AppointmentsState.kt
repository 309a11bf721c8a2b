/*
 * Sealed base of the loading, error and loaded appointment list states.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.events

sealed class AppointmentsState
