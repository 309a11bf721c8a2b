/*
 * Drives a checkable list of events, wrapping each Event in an Item that stores its checked flag.
 * setEvents replaces the list and clears every check. Row taps come back through
 * onCheckboxClicked, which flips the flag, reports the new checked count to onCheckedChanged and
 * rebinds that row. Spiel events use the match layout and holder, and Termin events use the
 * appointment ones. onBindViewHolder fills the texts, then switches colours, fonts and the icon
 * disk between the checked and unchecked styles.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.toPx
import de.galveno.egmmobil.lib.corona.domain.entity.Appointment
import de.galveno.egmmobil.lib.corona.domain.entity.Event
import de.galveno.egmmobil.lib.corona.domain.entity.Match

import java.util.Locale

import org.threeten.bp.format.DateTimeFormatter

class EventCheckAdapter :
	RecyclerView.Adapter<EventHolder>(),
	EventHolder.CheckListener {

	/**
	 * Receives the number of checked items after each toggle; setEvents does not call it when it
	 * clears the checks.
	 */
	var onCheckedChanged: ((Int) -> Unit)? = null
	/**
	 * Built once from the default locale when the adapter is created, so a later locale change is
	 * not picked up until a new adapter exists.
	 */
	private val dateFormatter =
		DateTimeFormatter.ofPattern(
			DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE, dd MMM")
		)

	/**
	 * The 24-hour hour and minute skeleton, reordered to suit the default locale.
	 */
	private val timeFormatter = DateTimeFormatter.ofPattern(
		DateFormat.getBestDateTimePattern(Locale.getDefault(), "HH:mm")
	)

	private val items: MutableList<Item> = mutableListOf()

	/**
	 * Returns the checked events in list order.
	 */
	fun getSelectedEvents(): List<Event> {
		return items.filter { it.isChecked }.map { it.event }
	}

	/**
	 * Every new item starts unchecked, so earlier selections are lost and onCheckedChanged is not
	 * told of the reset.
	 */
	fun setEvents(events: List<Event>) {
		items.clear()
		items.addAll(events.map { Item(it, false) })
		notifyDataSetChanged()
	}

	override fun onCheckboxClicked(position: Int) {
		// Positions outside the list, such as -1 for a row that is no longer bound, are ignored.
		val item = items.getOrNull(position) ?: return
		item.isChecked = !item.isChecked
		// Counts all checked items after the flip: for example, with three rows checked, tapping
		// an unchecked row reports 4.
		onCheckedChanged?.invoke(items.filter { it.isChecked }.size)
		notifyItemChanged(position)
	}

	/**
	 * The when needs no else branch, which compiles only because Spiel and Termin cover every
	 * Event subtype.
	 */
	override fun getItemViewType(position: Int): Int {
		return when (items[position].event) {
			is Event.Spiel -> MATCH
			is Event.Termin -> APPOINTMENT
		}
	}

	override fun getItemCount(): Int {
		return items.size
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventHolder {
		val view = LayoutInflater.from(parent.context).inflate(
			when (viewType) {
				APPOINTMENT -> R.layout.item_appointment_check
				else -> R.layout.item_match_check
			}, parent, false
		)
		// The view type picks the layout and the holder together, and any type other than
		// APPOINTMENT gets the match layout and a MatchHolder. Match rows also get their match
		// text line height set to 26 passed through toPx.
		return when (viewType) {
			APPOINTMENT -> AppointmentHolder(view, this)
			else -> MatchHolder(view, this)
		}.apply {
			(this as? MatchHolder)?.match?.setLineHeight(26.toPx.toInt())
		}

	}

	override fun onBindViewHolder(holder: EventHolder, position: Int) {
		val context = holder.itemView.context
		val event = items[position]

		// The checkbox state is set on every bind because holders are recycled between rows.
		holder.checkBox?.isChecked = event.isChecked

		if (holder is AppointmentHolder) {

			// The cast holds because getItemViewType gives an AppointmentHolder only to Termin
			// events.
			bindEvent(holder, (event.event as Event.Termin).appointment)

			// Checked rows get a black bold name, a bold green date, a green time and a green disk
			// behind the icon.
			if (event.isChecked) {
				with(holder) {
					name?.setTextColor(ContextCompat.getColor(context, R.color.corona_black))
					name?.typeface = ResourcesCompat.getFont(context, R.font.dfb_sans_bold)
					date?.typeface = ResourcesCompat.getFont(context, R.font.dfb_sans_bold)
					date?.setTextColor(ContextCompat.getColor(context, R.color.corona_green))
					time?.setTextColor(ContextCompat.getColor(context, R.color.corona_green))
					icon?.background = ResourcesCompat.getDrawable(
						context.resources,
						R.drawable.green_disk,
						context.theme
					)
				}
			} else {
				// Resets every property the checked branch sets, so a recycled holder keeps no
				// stale checked style.
				with(holder) {
					name?.setTextColor(ContextCompat.getColor(context, R.color.corona_grey))
					name?.typeface = ResourcesCompat.getFont(context, R.font.dfb_sans_regular)
					date?.typeface = ResourcesCompat.getFont(context, R.font.dfb_sans_regular)
					date?.setTextColor(ContextCompat.getColor(context, R.color.corona_grey))
					time?.setTextColor(ContextCompat.getColor(context, R.color.corona_grey))
					icon?.background = ResourcesCompat.getDrawable(
						context.resources,
						R.drawable.grey_disk,
						context.theme
					)
				}
			}
		}

		if (holder is MatchHolder) {
			// Match rows restyle only the match text, the time and the icon; the date text keeps
			// its layout style in both states.
			bindMatch(holder, (event.event as Event.Spiel).match)

			if (event.isChecked) {
				with(holder) {
					match?.setTextColor(ContextCompat.getColor(context, R.color.corona_black))
					match?.typeface = ResourcesCompat.getFont(context, R.font.dfb_sans_bold)
					time?.setTextColor(ContextCompat.getColor(context, R.color.corona_green))
					icon?.background = ResourcesCompat.getDrawable(
						context.resources,
						R.drawable.green_disk,
						context.theme
					)
				}
			} else {
				with(holder) {
					match?.setTextColor(ContextCompat.getColor(context, R.color.corona_grey))
					match?.typeface = ResourcesCompat.getFont(context, R.font.dfb_sans_regular)

					time?.setTextColor(ContextCompat.getColor(context, R.color.corona_grey))
					icon?.background = ResourcesCompat.getDrawable(
						context.resources,
						R.drawable.grey_disk,
						context.theme
					)
				}
			}
		}
	}

	/**
	 * Date and time both come from the appointment's localDateTime through the two formatters.
	 */
	private fun bindEvent(holder: AppointmentHolder, event: Appointment) {
		holder.date?.text = dateFormatter.format(event.localDateTime)
		holder.time?.text = timeFormatter.format(event.localDateTime)
		holder.name?.text = event.name
		holder.place?.text = event.place
	}

	/**
	 * Match values arrive as strings and are shown unchanged.
	 */
	private fun bindMatch(holder: MatchHolder, match: Match) {
		holder.time?.text = match.time
		holder.match?.text = match.name
		holder.date?.text = match.dateWithoutYear
	}

	companion object {
		/**
		 * View type ids; only the fact that they differ matters.
		 */
		private const val MATCH = 1
		private const val APPOINTMENT = 2
	}
}
