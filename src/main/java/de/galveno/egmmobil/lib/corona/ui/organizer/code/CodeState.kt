/*
 * Sealed base type that every code state class in this package extends.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.code

sealed class CodeState
