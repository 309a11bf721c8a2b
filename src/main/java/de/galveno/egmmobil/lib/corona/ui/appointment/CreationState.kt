/*
 * States of a creation flow: five data-free singletons, plus Confirmation, a data class holding
 * description, place and zip, so equal values compare equal.
 */
package de.galveno.egmmobil.lib.corona.ui.appointment

sealed class CreationState {
    object Filled : CreationState()
    object Loading : CreationState()
    object Error : CreationState()
    object WrongDateRange : CreationState()
    object Success : CreationState()
    data class Confirmation(
        val description: String,
        val place: String,
        val zip: String
    ) : CreationState()
}
