/*
 * Result holder that is either a Success carrying a value or a Failure carrying a Throwable.
 */
package de.galveno.egmmobil.lib.corona.domain

sealed class Outcome<S, F : Throwable> {
    data class Success<S, F : Throwable>(val value: S) : Outcome<S, F>()
    data class Failure<S, F : Throwable>(val failure: F) : Outcome<S, F>()
}
