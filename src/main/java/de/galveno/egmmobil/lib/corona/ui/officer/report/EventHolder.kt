package de.galveno.egmmobil.lib.corona.ui.officer.report

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.checkbox.MaterialCheckBox

import de.galveno.egmmobil.lib.R

/**
 * Base holder shared by both row types. Clicks on the row and on the checkbox both reach the
 * listener through onCheckboxClicked.
 */
sealed class EventHolder(itemView: View, checkListener: CheckListener) :
	RecyclerView.ViewHolder(itemView) {
	val checkBox = itemView.findViewById<MaterialCheckBox>(R.id.checkBox)

	init {
		// A tap anywhere on the row acts like a tap on its checkbox
		itemView.setOnClickListener { checkBox?.callOnClick() }
		// The position is read when the tap happens, not when the holder is created, so recycled
		// holders report their current row.
		checkBox?.setOnClickListener { checkListener?.onCheckboxClicked(adapterPosition) }
	}

	interface CheckListener {
		fun onCheckboxClicked(position: Int)
	}
}
