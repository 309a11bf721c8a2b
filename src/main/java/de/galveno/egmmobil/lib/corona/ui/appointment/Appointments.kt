/*
 * Loaded state that carries the appointments to display.
 */
package de.galveno.egmmobil.lib.corona.ui.appointment

import de.galveno.egmmobil.lib.corona.domain.entity.Appointment

class Appointments(val appointments: List<Appointment>) : AppointmentsState()
