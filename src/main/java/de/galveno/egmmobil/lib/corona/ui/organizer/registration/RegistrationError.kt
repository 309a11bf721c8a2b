/*
 * Stateless singleton RegistrationState carrying no error details.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.registration

internal object RegistrationError: RegistrationState()
