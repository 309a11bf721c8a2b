/*
 * States of deleting an appointment: loading, error, confirmation and success, the last two
 * carrying the appointment concerned.
 */
package de.galveno.egmmobil.lib.corona.ui.appointment

import de.galveno.egmmobil.lib.corona.domain.entity.Appointment

sealed class DeletionState {
    object Loading : DeletionState()
    object Error : DeletionState()
    class Confirmation(val appointment: Appointment) : DeletionState()
    class Success(val appointment: Appointment) : DeletionState()
}
