/*
 * Turns a list of appointments into a sectioned RecyclerView list of past, today and future
 * groups, each under its own header, with one footer of caller-set height at the end. prepareItems
 * rebuilds the flat items list. Each entry's Item.type is also its view type, which lets
 * onCreateViewHolder pick a layout and onBindViewHolder fill it. AppointmentHolder reports clicks
 * by adapter position, and the adapter maps that position to the appointment and passes it to the
 * matching callback. items starts empty until setAppointmentsWithFooter runs.
 */
package de.galveno.egmmobil.lib.corona.ui.appointment

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.domain.entity.Appointment
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

/**
 * View type ids for event rows. Header and footer ids sit at 101 and up so they never clash, which
 * lets getItemViewType return Item.type directly.
 */
private const val PAST = 1
private const val TODAY = 2
private const val FUTURE = 3
private const val PAST_HEADER = 101
private const val TODAY_HEADER = 102
private const val FUTURE_HEADER = 103
private const val FOOTER = 104

class AppointmentAdapter : RecyclerView.Adapter<AppointmentHolder>(), AppointmentHolder.ClickListener {

    var onItemClicked: ((appointment: Appointment) -> Unit)? = null
    var onItemDeleteClicked: ((appointment: Appointment) -> Unit)? = null
    var onItemEditClicked: ((appointment: Appointment) -> Unit)? = null

    /**
     * Both formatters are built once with the locale current at construction;
     * getBestDateTimePattern turns each skeleton into that locale's customary pattern.
     */
    private val dateFormatter =
        DateTimeFormatter.ofPattern(
            DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                "EEEE, dd MMM"
            )
        )
    private val timeFormatter =
        DateTimeFormatter.ofPattern(
            DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                "HH:mm"
            )
        )

    /**
     * For each non-empty group this holds its header and then its events, with the single Footer
     * always last.
     */
    private val items: MutableList<Item> = mutableListOf()

    /**
     * The flag on each event variant marks the last row of its group so binding can hide that
     * row's separator; prepareItems sets it after mapping.
     */
    sealed class Item(val type: Int) {

        object PastHeader : Item(PAST_HEADER)
        data class PastEvent(val event: Appointment, var lastInPast: Boolean = false) : Item(PAST)

        object TodayHeader : Item(TODAY_HEADER)
        data class TodayEvent(val event: Appointment, var lastToday: Boolean = false) : Item(TODAY)

        object FutureHeader : Item(FUTURE_HEADER)
        data class FutureEvent(val event: Appointment, var lastInFuture: Boolean = false) : Item(FUTURE)

        object Footer : Item(FOOTER)
    }

    private var footerHeight = 0

    /**
     * The height is stored before the full refresh because it is read only when a footer view is
     * created.
     */
    fun setAppointmentsWithFooter(appointments: List<Appointment>, footerHeight: Int) {
        this.footerHeight = footerHeight
        prepareItems(appointments)
        notifyDataSetChanged()
    }

    fun removeAppointment(appointment: Appointment) {
        val position = items.indexOfFirst {
            (it is Item.PastEvent && it.event.id == appointment.id) ||
                    (it is Item.TodayEvent && it.event.id == appointment.id) ||
                    (it is Item.FutureEvent && it.event.id == appointment.id)
        }
        // An event always follows a header, so it never sits at index 0; this check only skips -1,
        // which means no event has that id.
        if (position > 0) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppointmentHolder {
        // Past and future rows share one layout and today rows have their own. All headers share
        // item_header, and unknown types fall back to the footer layout.
        val layoutResId = when (viewType) {
            PAST -> R.layout.item_event
            TODAY -> R.layout.item_event_today
            FUTURE -> R.layout.item_event
            Item.PastHeader.type,
            Item.TodayHeader.type,
            Item.FutureHeader.type -> R.layout.item_header
            Item.Footer.type -> R.layout.item_footer
            else -> R.layout.item_footer
        }
        val view =
            LayoutInflater.from(parent.context).inflate(layoutResId, parent, false).also {
                // Inflating with parent but without attaching is what gives the view layoutParams
                // whose height can be set here.
                if (viewType == Item.Footer.type) {
                    it.layoutParams.height = footerHeight
                }
            }
        return AppointmentHolder(view, this)
    }

    /**
     * The Footer has no branch, so its height from creation is all it gets.
     */
    override fun onBindViewHolder(holder: AppointmentHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        when (item) {
            is Item.PastEvent -> {
                bindAppointment(holder, item.event)
                holder.separator?.visibility = if (item.lastInPast) View.GONE else View.VISIBLE
            }
            is Item.TodayEvent -> {
                bindAppointment(holder, item.event)
                holder.separator?.visibility = if (item.lastToday) View.GONE else View.VISIBLE
            }
            is Item.FutureEvent -> {
                bindAppointment(holder, item.event)
                holder.separator?.visibility = if (item.lastInFuture) View.GONE else View.VISIBLE
            }
            is Item.PastHeader -> holder.name?.text = context.getString(R.string.corona_appointment_past_appointments)
            is Item.TodayHeader -> holder.name?.text = context.getString(R.string.corona_appointment_today_appointments)
            is Item.FutureHeader -> holder.name?.text = context.getString(R.string.corona_appointment_future_appointments)
        }
    }

    /**
     * Text views that the layout lacks are null and skipped.
     */
    private fun bindAppointment(holder: AppointmentHolder, event: Appointment) {
        holder.date?.text = dateFormatter.format(event.localDateTime)
        holder.time?.text = timeFormatter.format(event.localDateTime)
        holder.name?.text = event.name
        holder.place?.text = event.place
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int) = items[position].type

    /**
     * Example: sorted entries [p1, p2, t1, f1] give PastHeader, p1, p2 (last), TodayHeader, t1
     * (last), FutureHeader, f1 (last), Footer. With no appointments only the Footer remains.
     */
    private fun prepareItems(events: List<Appointment>) {
        items.clear()
        val (past, today, future) = events.sortedBy { it.localDateTime }.getSublists()
        if (past.isNotEmpty()) {
            // past header
            items.add(Item.PastHeader)
            // past appointments
            val pastEvents = past.map { Item.PastEvent(it) }
            // remember about the last separator
            pastEvents.last().lastInPast = true
            items.addAll(pastEvents)
        }
        if (today.isNotEmpty()) {
            // today header
            items.add(Item.TodayHeader)
            // today appointments
            val todayEvents = today.map { Item.TodayEvent(it) }
            // remember about the last separator
            todayEvents.last().lastToday = true
            items.addAll(todayEvents)
        }
        if (future.isNotEmpty()) {
            // future header
            items.add(Item.FutureHeader)
            // future appointments
            val futureEvents = future.map { Item.FutureEvent(it) }
            // remember about the last separator
            futureEvents.last().lastInFuture = true
            items.addAll(futureEvents)
        }
        // footer
        items.add(Item.Footer)
    }

    /**
     * Cuts the sorted list at the first isToday entry and the first isFuture entry. Example: [p1,
     * t1, t2, f1] gives todayIndex 1 and futureIndex 3, so past is [p1], today is [t1, t2] and
     * future is [f1]. [p1, f1] gives todayIndex -1, so past is [p1], today is empty and future is
     * [f1].
     */
    private fun List<Appointment>.getSublists(): Triple<List<Appointment>, List<Appointment>, List<Appointment>> {
        val todayIndex = indexOfFirst { it.isToday }
        val futureIndex = indexOfFirst { it.isFuture }
        return when {
            // all events are past
            todayIndex == -1 && futureIndex == -1 -> Triple(this, emptyList(), emptyList())
            // there is no today
            todayIndex == -1 -> Triple(subList(0, futureIndex), emptyList(), subList(futureIndex, count()))
            // there is no future
            futureIndex == -1 -> Triple(subList(0, todayIndex), subList(todayIndex, count()), emptyList())
            else -> {
                Triple(
                    subList(0, todayIndex),
                    subList(todayIndex, futureIndex),
                    subList(futureIndex, count())
                )
            }
        }
    }

    /**
     * getOrNull drops positions outside items, such as the -1 a holder reports when it is unbound.
     * Header and footer rows match no branch in invokeClick, so clicking them does nothing.
     */
    override fun onItemClick(position: Int) { items.getOrNull(position)?.invokeClick(onItemClicked) }

    override fun onEditClick(position: Int) { items.getOrNull(position)?.invokeClick(onItemEditClicked) }

    override fun onDeleteClick(position: Int) { items.getOrNull(position)?.invokeClick(onItemDeleteClicked) }

    /**
     * Both return -1 when that group is empty.
     */
    val todayHeaderPos get() = items.indexOfFirst { it is Item.TodayHeader }

    val futureHeaderPos get() = items.indexOfFirst { it is Item.FutureHeader }

    private fun Item.invokeClick(click: ((appointment: Appointment) -> Unit)?) {
        when (this) {
            is Item.PastEvent -> click?.invoke(event)
            is Item.TodayEvent -> click?.invoke(event)
            is Item.FutureEvent -> click?.invoke(event)
        }
    }
}
