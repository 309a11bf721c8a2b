/*
 * Row holder for appointment entries in the check list: it looks up the date, name, place and time
 * texts and the icon once, when the row is created. EventHolder supplies the checkbox and the
 * click wiring.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.material.textview.MaterialTextView

import de.galveno.egmmobil.lib.R

class AppointmentHolder(itemView: View, clickListener: CheckListener) : EventHolder(itemView, clickListener) {
	val date = itemView.findViewById<MaterialTextView>(R.id.dateTextView)
	val name = itemView.findViewById<MaterialTextView>(R.id.nameTextView)
	val place = itemView.findViewById<MaterialTextView>(R.id.placeTextView)
	val time = itemView.findViewById<MaterialTextView>(R.id.timeTextView)
	val icon = itemView.findViewById<AppCompatImageView>(R.id.icon)
}
