/*
 * Result of validating one field. The private constructor forces use of the factories, and valid
 * results carry an empty reason.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.registration

internal class FieldValidation private constructor(val isValid: Boolean, val reason: String = "") {
    companion object {
        fun valid(): FieldValidation = FieldValidation(true)
        fun invalid(reason: String): FieldValidation = FieldValidation(false, reason)
    }
}
