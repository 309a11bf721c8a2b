/*
 * View holder for appointment rows. It looks up its date, name, place, time and separator views
 * once, when the holder is built. Its date, time and separator override the base holder's nullable
 * views, so the adapter can set the separator through the shared type.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.events

import android.view.View

import com.google.android.material.textview.MaterialTextView

import de.galveno.egmmobil.lib.R

class AppointmentHolder(itemView: View, clickListener: EventHolder.ClickListener) : EventHolder(itemView, clickListener) {
    override val date = itemView.findViewById<MaterialTextView>(R.id.dateTextView)
    val name = itemView.findViewById<MaterialTextView>(R.id.nameTextView)
    val place = itemView.findViewById<MaterialTextView>(R.id.placeTextView)
    override val time = itemView.findViewById<MaterialTextView>(R.id.timeTextView)
    override val separator = itemView.findViewById<View>(R.id.separator)
}
