/*
 * Shows the organizer's appointments for spectator capturing and switches the screen between
 * loading, empty, error and list layouts as the view model's appointment state changes.
 * onViewCreated binds the views, connects the adapter and pull-to-refresh to the view model,
 * subscribes to its state, navigation, popup-error and avv streams, and only then requests
 * appointments. Each show method sets the visibility of the same seven views, so every state fully
 * defines what is on screen. Taps on items go back to the view model, and a scanner navigation
 * event opens the code scanner through the library client.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.events

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import de.galveno.egmmobil.lib.DFBLibApiClient
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.ui.common.CoronaFragment
import de.galveno.egmmobil.lib.corona.ui.common.NavEvent
import de.galveno.egmmobil.lib.corona.ui.organizer.OrganizerViewModel
import de.galveno.egmmobil.lib.model.NaviItemType
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment
import de.galveno.egmmobil.lib.ui.views.DFBProgress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.koin.android.ext.android.inject

class EventsFragment : CoronaFragment() {

    /**
     * Resolved lazily through Koin on first access; every callback and observer below talks to
     * this one reference.
     */
    private val organizerViewModel: OrganizerViewModel by inject()
    private lateinit var rootCoordinator: CoordinatorLayout
    private lateinit var containerLayout: ConstraintLayout
    private lateinit var matchesRecyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var dateTextView: TextView
    private lateinit var noMatchesTextView: TextView
    private lateinit var errorTextView: TextView
    private lateinit var workingTextView: TextView
    private lateinit var logoImageView: ImageView
    private lateinit var errorImageView: ImageView
    private lateinit var dfbProgress: DFBProgress
    /**
     * Uses the device's default locale, captured at construction, so the weekday name is
     * localized; the pattern gives the full weekday followed by a day.month.four-digit-year date.
     */
    private val dateFormat = SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.getDefault())
    /**
     * Lazy, so one adapter is built per fragment instance and reused if the view is recreated; its
     * click callback hands the chosen event to the view model.
     */
    private val adapter: EventAdapter by lazy {
        val adapter = EventAdapter()
        adapter.onItemClicked = {
            organizerViewModel.onEventSelected(it)
        }
        adapter
    }


    override fun getConfig(): DFBLibFragment.DFBLibLayoutConfig {
        return DFBLibLayoutConfig(R.layout.fragment_matches)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.corona_capturing_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootCoordinator = mRootView.findViewById(R.id.rootCoordinator)
        containerLayout = mRootView.findViewById(R.id.containerLayout)
        matchesRecyclerView = mRootView.findViewById(R.id.matchesRecyclerView)
        swipeRefreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout)
        dateTextView = mRootView.findViewById(R.id.dateTextView)
        noMatchesTextView = mRootView.findViewById(R.id.noMatchesTextView)
        errorTextView = mRootView.findViewById(R.id.errorTextView)
        workingTextView = mRootView.findViewById(R.id.workingTextView)
        logoImageView = mRootView.findViewById(R.id.logoImageView)
        errorImageView = mRootView.findViewById(R.id.errorImageView)
        dfbProgress = mRootView.findViewById(R.id.dfbProgress)
        // Set once when the view is created and not updated afterwards.
        dateTextView.text = dateFormat.format(Date())

        matchesRecyclerView.adapter = adapter

        // The spinner is switched off at once because loading feedback comes from the
        // AppointmentsLoading state instead, which shows the progress view.
        swipeRefreshLayout.setOnRefreshListener {
            organizerViewModel.onAppointmentsRequested()
            swipeRefreshLayout.isRefreshing = false
        }

        // Observers are bound to the fragment itself rather than to its view, so they outlive a
        // destroyed view; removing them first keeps a repeated onViewCreated from stacking
        // duplicate observers.
        organizerViewModel.appointmentsState.removeObservers(this)
        organizerViewModel.appointmentsState.observe(this) {
            when (it) {
                is AppointmentsLoading -> showEventsLoading()
                is NoAppointments -> showNoMatches()
                is AppointmentsError -> showMatchesError()
                is Appointments -> showMatches(it)
            }
        }
        organizerViewModel.navigation.removeObservers(this)
        organizerViewModel.navigation.observe(this) {
            if (it == NavEvent.Scanner) {
                DFBLibApiClient.getInstance().openFragment(NaviItemType.SPECTATORS_CODE_SCANNER)
            }
        }
        organizerViewModel.popupError.removeObservers(this)
        organizerViewModel.popupError.observe(this) {
            Snackbar.make(rootCoordinator, it, Snackbar.LENGTH_LONG)
                .setBackgroundTint(ContextCompat.getColor(mContext, R.color.corona_persimmon))
                .show()
        }
        organizerViewModel.avv.removeObservers(this)
        organizerViewModel.avv.observe(this) {
            if (it)
                showAvvNotification()
        }
        // Called after all observers are registered, so the loading and result states it produces
        // reach this screen.
        organizerViewModel.onAppointmentsRequested()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen reports its code to the library client
        // again.
        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.SPECTATORS_REGISTRATION_MATCH_LIST)
    }

    private fun showEventsLoading() {
        show(dfbProgress)
        hide(logoImageView, noMatchesTextView, errorImageView, errorTextView, workingTextView, matchesRecyclerView)
        // Pull-to-refresh is disabled while loading, so no second request can be started from the
        // swipe until a result state re-enables it.
        swipeRefreshLayout.isEnabled = false
    }

    private fun showNoMatches() {
        show(logoImageView, noMatchesTextView)
        hide(dfbProgress, errorImageView, errorTextView, workingTextView, matchesRecyclerView)
        swipeRefreshLayout.isEnabled = true
    }

    private fun showMatchesError() {
        show(errorImageView, errorTextView, workingTextView)
        hide(dfbProgress, logoImageView, noMatchesTextView, matchesRecyclerView)
        swipeRefreshLayout.isEnabled = true
    }

    private fun showMatches(state: Appointments) {
        hide(dfbProgress, logoImageView, noMatchesTextView, errorImageView, errorTextView, workingTextView)
        show(matchesRecyclerView)
        // The container height lets the adapter size its footer; before the first layout pass this
        // height is 0.
        adapter.setAppointmentsWithFooter(state.appointments, containerLayout.height)
        swipeRefreshLayout.isEnabled = true
        // Scroll to today's events, otherwise to the first upcoming one
        if (adapter.todayHeaderPos >= 0) {
            matchesRecyclerView.scrollToPosition(adapter.todayHeaderPos)
        } else if (adapter.futureHeaderPos >= 0) {
            matchesRecyclerView.scrollToPosition(adapter.futureHeaderPos)
        }
    }

    private fun showAvvNotification() {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        AlertDialog.Builder(rootCoordinator.context)
            .setTitle(R.string.corona_avv_note)
            .setMessage(R.string.corona_avv_note_text)
            .setNeutralButton(android.R.string.ok, null)
            .show()
    }

    companion object {
        /**
         * Lets Java callers write EventsFragment.newInstance() without going through Companion.
         */
        @JvmStatic
        fun newInstance(): EventsFragment {
            return EventsFragment()
        }
    }
}
