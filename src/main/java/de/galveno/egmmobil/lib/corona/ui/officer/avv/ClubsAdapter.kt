/*
 * Shows clubs as rows with a logo, a name and a selection check box. Each holder is given the
 * adapter itself as CheckListener, and positions are resolved against clubList at the moment of
 * the event. The resulting Club and flag go to onItemChecked.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.avv

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.domain.entity.Club
import de.galveno.egmmobil.lib.data.util.DFBImageLoader

class ClubsAdapter : RecyclerView.Adapter<ClubHolder>(), ClubHolder.CheckListener {
    var onItemChecked: ((Club, Boolean) -> Unit)? = null
    var clubList: List<Club> = emptyList()
        set(value) {
            field = value
            // Assigning a new list redraws every row, with no diffing.
            notifyDataSetChanged()
        }

    override fun getItemCount() = clubList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClubHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_club, parent, false)
        return ClubHolder(itemView, this)
    }

    override fun onBindViewHolder(holder: ClubHolder, position: Int) {
        // getOrNull leaves the row unchanged for an out-of-range position.
        clubList.getOrNull(position)?.let { club ->
            holder.checkBox.isChecked = club.selected
            holder.club.text = club.fullName

            // The image loader is obtained from the logo view's context on each bind.
            DFBImageLoader.getInstance(holder.logo.context).setClubLogo(club.logo, holder.logo)
        }
    }

    override fun onChecked(position: Int, isChecked: Boolean) {
        // A position of -1 or beyond the list, or a null onItemChecked, drops the toggle. clubList
        // itself is not updated here, so its selected flags change only when a new list is
        // assigned.
        clubList.getOrNull(position)?.let { club -> onItemChecked?.invoke(club, isChecked) }
    }
}
