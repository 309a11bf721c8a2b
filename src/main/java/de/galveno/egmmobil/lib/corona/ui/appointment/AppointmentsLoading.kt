/*
 * Data-free AppointmentsState singleton for the loading case.
 */
package de.galveno.egmmobil.lib.corona.ui.appointment

object AppointmentsLoading : AppointmentsState()
