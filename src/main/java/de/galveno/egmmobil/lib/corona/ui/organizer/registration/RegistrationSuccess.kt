/*
 * Singleton state for a finished registration; the fragment shows a success snackbar and then
 * leaves the screen.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.registration

object RegistrationSuccess : RegistrationState()
