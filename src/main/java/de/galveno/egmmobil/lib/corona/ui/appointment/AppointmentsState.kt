/*
 * Sealed root, so a when expression over these states can be exhaustive.
 */
package de.galveno.egmmobil.lib.corona.ui.appointment

sealed class AppointmentsState
