/*
 * Holds the views of one club row and reports check box toggles by adapter position to a
 * CheckListener.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.avv

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.galveno.egmmobil.lib.R

class ClubHolder(itemView: View, checkListener: CheckListener) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * The !! makes construction fail at once if the inflated layout lacks one of these ids.
     */
    val club = itemView.findViewById<TextView>(R.id.clubTextView)!!
    val logo = itemView.findViewById<ImageView>(R.id.logoImageView)!!
    val checkBox = itemView.findViewById<CheckBox>(R.id.checkBox)!!

    init {
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            // Only forward changes made by the user, not those set while binding
            if (checkBox.isPressed) {
                // adapterPosition can be NO_POSITION (-1) when the holder is detached, so the
                // listener must range-check it.
                checkListener.onChecked(adapterPosition, isChecked)
            }
        }
    }

    interface CheckListener {
        fun onChecked(position: Int, isChecked: Boolean)
    }
}
