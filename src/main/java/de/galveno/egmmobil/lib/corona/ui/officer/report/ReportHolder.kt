/*
 * Binds one row of the report list, holding its name and report-date views. A tap anywhere on the
 * row goes to a ClickListener with the row's adapter position.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.galveno.egmmobil.lib.R

class ReportHolder(itemView: View, clickListener: ClickListener) : RecyclerView.ViewHolder(itemView) {

    val name: TextView = itemView.findViewById(R.id.nameTextView)
    val reportDate: TextView = itemView.findViewById(R.id.reportDateTextView)

    init {
        // The position is read at tap time, so it matches the item's current place in the adapter.
        itemView.setOnClickListener { clickListener.onClick(adapterPosition) }
    }

    interface ClickListener {
        fun onClick(position: Int)
    }

}
