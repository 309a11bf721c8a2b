/*
 * Base holder for the event list. It routes a click anywhere on the row to the listener with the
 * holder's adapterPosition, and it declares nullable date, time and separator views for subclasses
 * to override.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.events

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textview.MaterialTextView

sealed class EventHolder(itemView: View, clickListener: ClickListener?) : RecyclerView.ViewHolder(itemView) {

    interface ClickListener {
        fun onClick(position: Int)
    }

    open val time: MaterialTextView? = null
    open val date: MaterialTextView? = null
    open val separator: View? = null

    init {
        itemView.setOnClickListener {
            clickListener?.onClick(adapterPosition)
        }
    }
}
