/*
 * Registration state holding a single boolean flag about mandatory fields.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.registration

internal class MandatoryFieldsFilled(val value: Boolean): RegistrationState()
