/*
 * Root of the registration screen states; being sealed lets the fragment's when handle them
 * without an else branch.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.registration

sealed class RegistrationState
