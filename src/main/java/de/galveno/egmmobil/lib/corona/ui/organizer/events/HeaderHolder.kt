/*
 * Holder for section headers; the adapter fills its name, and it has no click listener.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.events

import android.view.View

import com.google.android.material.textview.MaterialTextView

import de.galveno.egmmobil.lib.R

class HeaderHolder(itemView: View) : EventHolder(itemView, null) {
    val name = itemView.findViewById<MaterialTextView>(R.id.nameTextView)
}
