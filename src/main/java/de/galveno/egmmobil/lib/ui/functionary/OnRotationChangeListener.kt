/*
 * Callback contract through which an implementer receives a new rotation value.
 */
package de.galveno.egmmobil.lib.ui.functionary

interface OnRotationChangeListener {
    fun onRotationChange(rotation: Int)
}
