package de.galveno.egmmobil.lib.corona.ui.appointment

/**
 * The user has no appointments; this state holds no data.
 */
object NoAppointments : AppointmentsState()
