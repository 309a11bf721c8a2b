/*
 * Row holder for match entries: it caches the time, match, date and icon views once, at creation.
 * EventHolder supplies the checkbox and routes taps anywhere on the row to it.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.material.textview.MaterialTextView

import de.galveno.egmmobil.lib.R

class MatchHolder(itemView: View, clickListener: CheckListener) :
	EventHolder(itemView, clickListener) {
	val time = itemView.findViewById<MaterialTextView>(R.id.timeTextView)
	val match = itemView.findViewById<MaterialTextView>(R.id.matchTextView)
	val date = itemView.findViewById<MaterialTextView>(R.id.dateTextView)
	val icon = itemView.findViewById<AppCompatImageView>(R.id.icon)
}
