/*
 * Holds one row of any appointment list layout. It looks up child views by id and sends item, edit
 * and delete clicks to a ClickListener. A view missing from the inflated layout stays null, so
 * every field is nullable and is used with safe calls.
 */
package de.galveno.egmmobil.lib.corona.ui.appointment

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import de.galveno.egmmobil.lib.R

class AppointmentHolder(
    itemView: View,
    clickListener: ClickListener
) : RecyclerView.ViewHolder(itemView) {

    val date: MaterialTextView? = itemView.findViewById(R.id.dateTextView)
    val name: MaterialTextView? = itemView.findViewById(R.id.nameTextView)
    val place: MaterialTextView? = itemView.findViewById(R.id.placeTextView)
    val time: MaterialTextView? = itemView.findViewById(R.id.timeTextView)
    val separator: View? = itemView.findViewById(R.id.separator)
    val edit: AppCompatImageView? = itemView.findViewById(R.id.editImageView)
    val delete: AppCompatImageView? = itemView.findViewById(R.id.deleteImageView)
    val item: View? = itemView.findViewById(R.id.item)

    init {
        // adapterPosition is read at click time rather than bind time, so it stays correct after
        // rows are removed. It is -1 while the holder has no position.
        item?.setOnClickListener { clickListener.onItemClick(adapterPosition) }
        edit?.setOnClickListener { clickListener.onEditClick(adapterPosition) }
        delete?.setOnClickListener { clickListener.onDeleteClick(adapterPosition) }
    }

    interface ClickListener {
        fun onItemClick(position: Int)
        fun onEditClick(position: Int)
        fun onDeleteClick(position: Int)
    }
}
