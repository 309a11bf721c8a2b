/*
 * Builds a flat RecyclerView list from events, grouped into past, today and future sections. A
 * header comes before the today and future sections, and a footer of fixed height closes the list.
 * setAppointmentsWithFooter sorts and splits the events and rebuilds the private items list. The
 * view type stored on each item then decides which layout and holder onCreateViewHolder builds and
 * how onBindViewHolder fills it. Holders report clicks back through onClick by position, and only
 * event rows are passed on to onItemClicked.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.events

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.domain.entity.Appointment
import de.galveno.egmmobil.lib.corona.domain.entity.Event
import de.galveno.egmmobil.lib.corona.domain.entity.Match

import java.util.Locale

import org.threeten.bp.format.DateTimeFormatter

/**
 * Each value serves as both an Item type and a RecyclerView view type, so all nine values must
 * stay distinct.
 */
private const val PAST_EVENT = 1
private const val TODAY_EVENT = 2
private const val FUTURE_EVENT = 3
private const val PAST_MATCH = 11
private const val TODAY_MATCH = 12
private const val FUTURE_MATCH = 13
private const val TODAY_HEADER = 102
private const val FUTURE_HEADER = 103
private const val FOOTER = 104

class EventAdapter : RecyclerView.Adapter<EventHolder>(), EventHolder.ClickListener {

    private sealed class Item(open val type: Int) {

        object TodayHeader : Item(TODAY_HEADER)

        object FutureHeader : Item(FUTURE_HEADER)

        object Footer : Item(FOOTER)

        /**
         * lastInSection is a var because prepareAppointments sets it after mapping; when true, the
         * row's separator is hidden.
         */
        data class AnyEvent(override val type: Int, val event: Event, var lastInSection: Boolean) : Item(type)
    }

    /**
     * The patterns are fixed from the default locale when the adapter is constructed and are not
     * rebuilt later.
     */
    private val dateFormatter = DateTimeFormatter.ofPattern(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE, dd MMM"))
    private val timeFormatter = DateTimeFormatter.ofPattern(DateFormat.getBestDateTimePattern(Locale.getDefault(), "HH:mm"))
    private val items: MutableList<Item> = mutableListOf()

    var onItemClicked: ((Event) -> Unit)? = null

    /**
     * This value is applied only when a footer view is created in onCreateViewHolder, not when one
     * is bound.
     */
    private var footerHeight = 0

    /**
     * Linear scan that returns -1 when there is no today section, because the header is added only
     * for a non-empty section.
     */
    val todayHeaderPos: Int get() {
        items.forEachIndexed { index, item -> if (item is Item.TodayHeader) return index }
        return -1
    }

    val futureHeaderPos: Int get() {
        items.forEachIndexed { index, item -> if (item is Item.FutureHeader) return index }
        return -1
    }

    /**
     * The height is stored before the rebuild and full refresh, so a footer created after
     * notifyDataSetChanged gets the new height.
     */
    fun setAppointmentsWithFooter(appointments: List<Event>, footerHeight: Int) {
        this.footerHeight = footerHeight
        prepareAppointments(appointments)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Past and future matches share one layout, and so do past and future appointments; today
        // rows get their own layouts. Any other type gets the footer layout.
        val subview = when (viewType) {
            PAST_MATCH -> inflater.inflate(R.layout.item_match, parent, false)
            TODAY_MATCH -> inflater.inflate(R.layout.item_match_today, parent, false)
            FUTURE_MATCH -> inflater.inflate(R.layout.item_match, parent, false)
            TODAY_HEADER, FUTURE_HEADER -> inflater.inflate(R.layout.item_header, parent, false)
            TODAY_EVENT -> inflater.inflate(R.layout.item_appointment_today, parent, false)
            PAST_EVENT, FUTURE_EVENT -> inflater.inflate(R.layout.item_appointment, parent, false)
            else -> inflater.inflate(R.layout.item_footer, parent, false)
        }

        return when (viewType) {
            PAST_EVENT, TODAY_EVENT, FUTURE_EVENT -> AppointmentHolder(subview, this)
            PAST_MATCH, TODAY_MATCH, FUTURE_MATCH -> MatchHolder(subview, this)
            TODAY_HEADER, FUTURE_HEADER -> HeaderHolder(subview)
            else -> {
                // inflate with a parent and attachToRoot false gives the view layout params, so
                // the height can be set directly.
                subview.layoutParams.height = footerHeight
                FooterHolder(subview)
            }
        }
    }

    override fun onBindViewHolder(holder: EventHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        when (item) {
            is Item.AnyEvent -> {
                if (holder is AppointmentHolder) {
                    // The casts rely on prepareAppointments: Event.Termin gets the *_EVENT types
                    // and thus an AppointmentHolder, and every other event gets a match type and
                    // must be an Event.Spiel.
                    holder.bindEvent((item.event as Event.Termin).appointment)
                    holder.separator?.isVisible = !item.lastInSection
                }
                if (holder is MatchHolder) {
                    holder.bindMatch((item.event as Event.Spiel).match)
                    // isGone = lastInSection has the same effect as isVisible = !lastInSection
                    // above; the last row of a section has no separator.
                    holder.separator?.isGone = item.lastInSection
                }
            }
            is Item.TodayHeader -> {
                (holder as HeaderHolder).name?.text = context.getString(R.string.corona_appointment_today_appointments)
            }
            is Item.FutureHeader -> {
                (holder as HeaderHolder).name?.text = context.getString(R.string.corona_appointment_future_appointments)
            }
            is Item.Footer -> {
                // nothing to do here
            }
        }
    }

    override fun getItemCount() = items.size

    override fun onClick(position: Int) {
        // getOrNull returns null for a position of -1 or past the end, and the click is ignored;
        // clicks on headers and the footer are ignored too.
        val item = items.getOrNull(position)
        if (item is Item.AnyEvent) onItemClicked?.invoke(item.event)
    }

    override fun getItemViewType(position: Int) = items[position].type

    /**
     * Example: events yesterday, today and tomorrow give [past row (last), TodayHeader, today row
     * (last), FutureHeader, future row (last), Footer]. An empty input still gives a list holding
     * only the Footer.
     */
    private fun prepareAppointments(appointments: List<Event>) {
        items.clear()
        // Sorting is required because getSublists splits the list at the first isToday and first
        // isFuture indices.
        val sorted = appointments.sortedBy { it.localDateTime }
        val (past, today, future) = getSublists(sorted)

        if (!past.isNullOrEmpty()) {
            items.addAll(past
                .map { Item.AnyEvent(if (it is Event.Termin) PAST_EVENT else PAST_MATCH, it, false) }
                .apply { last().lastInSection = true })
        }
        if (!today.isNullOrEmpty()) {
            items.add(Item.TodayHeader)
            items.addAll(today
                .map { Item.AnyEvent(if (it is Event.Termin) TODAY_EVENT else TODAY_MATCH, it, false) }
                .apply { last().lastInSection = true })
        }
        if (!future.isNullOrEmpty()) {
            items.add(Item.FutureHeader)
            items.addAll(future
                .map { Item.AnyEvent(if (it is Event.Termin) FUTURE_EVENT else FUTURE_MATCH, it, false) }
                .apply { last().lastInSection = true })
        }

        items.add(Item.Footer)
    }

    /**
     * Requires the list sorted so that all isToday events come before all isFuture events.
     * firstFutureIndex holds the first isToday index and lastPastIndex the first isFuture index.
     * Example: [P, P, T, F] gives 2 and 3, so the result is ([P, P], [T], [F]). With neither index
     * found, every event counts as past.
     */
    private fun getSublists(events: List<Event>): Triple<List<Event>, List<Event>, List<Event>> {
        val firstFutureIndex = events.indexOfFirst { event -> event.isToday }
        val lastPastIndex = events.indexOfFirst { event -> event.isFuture }

        return if (firstFutureIndex == -1) {
            if (lastPastIndex == -1) {
                Triple(events, emptyList(), emptyList())
            } else {
                Triple(events.subList(0, lastPastIndex), emptyList(), events.subList(lastPastIndex, events.size))
            }
        } else {
            if (lastPastIndex == -1) {
                Triple(events.subList(0, firstFutureIndex), events.subList(firstFutureIndex, events.size), emptyList())
            } else {
                Triple(events.subList(0, firstFutureIndex), events.subList(firstFutureIndex, lastPastIndex), events.subList(lastPastIndex, events.size))
            }
        }
    }

    private fun AppointmentHolder.bindEvent(event: Appointment) {
        // Both appointment date and time are formatted from localDateTime with the locale
        // patterns.
        date?.text = dateFormatter.format(event.localDateTime)
        time?.text = timeFormatter.format(event.localDateTime)
        name?.text = event.name
        place?.text = event.place
    }

    private fun MatchHolder.bindMatch(event: Match) {
        // A match takes its time text directly from event.time; only its date goes through the
        // formatter.
        time?.text = event.time
        match?.text = event.name
        date?.text = dateFormatter.format(event.localDateTime)
    }
}
