/*
 * Binds the time, date, separator and match text views of an event row by looking up their ids
 * once, at construction.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.events

import android.view.View
import com.google.android.material.textview.MaterialTextView
import de.galveno.egmmobil.lib.R

internal class MatchHolder(itemView: View, clickListener: EventHolder.ClickListener) : EventHolder(itemView, clickListener) {

    override val time: MaterialTextView = itemView.findViewById(R.id.timeTextView)
    /**
     * This is the only view added here; the other views override the base holder's. Because the
     * properties are non-null, a layout missing any of these ids makes construction throw.
     */
    val match: MaterialTextView = itemView.findViewById(R.id.matchTextView)
    override val date: MaterialTextView = itemView.findViewById(R.id.dateTextView)
    override val separator: View = itemView.findViewById(R.id.separator)
}
