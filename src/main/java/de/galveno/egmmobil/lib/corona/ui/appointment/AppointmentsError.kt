/*
 * Data-free AppointmentsState singleton for the error case.
 */
package de.galveno.egmmobil.lib.corona.ui.appointment

object AppointmentsError : AppointmentsState()
