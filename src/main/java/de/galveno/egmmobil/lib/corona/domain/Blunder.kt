/*
 * Sealed failure type with two singleton cases, usable as the failure side of Outcome.
 */
package de.galveno.egmmobil.lib.corona.domain

sealed class Blunder : Throwable() {
    object Dull : Blunder()
    object WrongTimeRange : Blunder()
}
