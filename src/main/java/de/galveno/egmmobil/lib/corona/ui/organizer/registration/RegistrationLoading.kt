/*
 * Singleton state showing that a registration request is running, which makes the fragment show
 * the progress overlay.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.registration

object RegistrationLoading : RegistrationState()
