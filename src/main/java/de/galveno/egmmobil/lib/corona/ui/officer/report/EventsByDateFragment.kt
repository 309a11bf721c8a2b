/*
 * Shows the events for one chosen date and lets the user check some of them and move on to a
 * report. The fragment binds its views in onViewCreated, forwards every user action (swipe
 * refresh, date tap, date pick, picker dismiss, continue) to an injected ReportViewModel, and
 * renders three streams from it: the date-picker state, the events state and one-shot navigation
 * events. Each events state decides which of the progress, empty, error and list views are
 * visible. The views must be looked up before the observers are registered, because the observers
 * write to them straight away.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import de.galveno.egmmobil.lib.DFBLibApiClient
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.LiveEvent
import de.galveno.egmmobil.lib.corona.ui.common.CoronaFragment
import de.galveno.egmmobil.lib.corona.ui.common.NavEvent
import de.galveno.egmmobil.lib.model.NaviItemType
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment
import de.galveno.egmmobil.lib.ui.views.DFBProgress
import java.util.Calendar
import java.util.Date
import org.koin.android.ext.android.inject

class EventsByDateFragment : CoronaFragment() {

    /**
     * Resolved from Koin on first access, not at construction.
     */
    private val reportViewModel: ReportViewModel by inject()

    private lateinit var matchesRecyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var outlineView: View
    private lateinit var dateTextView: TextView
    private lateinit var rootCoordinator: CoordinatorLayout
    private lateinit var dfbProgress: DFBProgress
    private lateinit var logoImageView: ImageView
    private lateinit var noMatchesTextView: TextView
    private lateinit var errorImageView: ImageView
    private lateinit var errorTextView: TextView
    private lateinit var workingTextView: TextView
    private lateinit var gamesTextView: TextView
    private lateinit var continueButton: MaterialButton

    /**
     * Lazy, so one adapter lives as long as the fragment instance; onCheckedChanged is reassigned
     * on every onViewCreated, so it always points at the current continueButton.
     */
    private val adapter: EventCheckAdapter by lazy {
        EventCheckAdapter()
    }

    override fun getConfig(): DFBLibFragment.DFBLibLayoutConfig {
        return DFBLibLayoutConfig(R.layout.fragment_matches_by_date)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(R.string.corona_evaluate_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        matchesRecyclerView = mRootView.findViewById(R.id.matchesRecyclerView)
        swipeRefreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout)
        outlineView = mRootView.findViewById(R.id.outlineView)
        dateTextView = mRootView.findViewById(R.id.dateTextView)
        rootCoordinator = mRootView.findViewById(R.id.rootCoordinator)
        dfbProgress = mRootView.findViewById(R.id.dfbProgress)
        logoImageView = mRootView.findViewById(R.id.logoImageView)
        noMatchesTextView = mRootView.findViewById(R.id.noMatchesTextView)
        errorImageView = mRootView.findViewById(R.id.errorImageView)
        errorTextView = mRootView.findViewById(R.id.errorTextView)
        workingTextView = mRootView.findViewById(R.id.workingTextView)
        gamesTextView = mRootView.findViewById(R.id.gamesTextView)
        continueButton = mRootView.findViewById(R.id.continueButton)

        matchesRecyclerView.adapter = adapter

        swipeRefreshLayout.setOnRefreshListener {
            reportViewModel.onEventsRequested()
            // The spinner is cleared at once; loading feedback comes from the EventsLoading state,
            // which shows dfbProgress and disables swiping until a result arrives.
            swipeRefreshLayout.isRefreshing = false
        }

        outlineView.setOnClickListener {
            reportViewModel.onDateClicked()
        }

        // Observers are bound to the fragment, not its view, so removing them first keeps a
        // recreated view from adding a second observer that would render every state twice.
        reportViewModel.dateSelectionState.removeObservers(this)
        reportViewModel.dateSelectionState.observe(this, androidx.lifecycle.Observer {state ->
            when (state) {
                is DatePickerState.Idle -> {
                    dateTextView.text = state.date
                }
                is DatePickerState.Selection -> {
                    // The picker reports back only through onDateSelected and
                    // onDatePickerDismissed; this observer just opens it.
                    showDatePicker(state.date)
                }
            }
        })
        reportViewModel.eventsState.removeObservers(this)
        reportViewModel.eventsState.observe(this, androidx.lifecycle.Observer { state ->
            when (state) {
                is EventsLoading -> {
                    showEventsLoading(state)
                }
                is NoEvents -> {
                    showNoEvents(state)
                }
                is EventsError -> {
                    showEventsError(state)
                }
                is Events -> {
                    showEvents(state)
                }
            }
        })
        reportViewModel.navigation.removeObservers(this)
        reportViewModel.navigation.observe(this, NavObserver())

        // Continue is enabled only while the adapter reports at least one checked event, so
        // onEventsSelected is never called from an empty selection.
        adapter.onCheckedChanged = { count ->
            continueButton.isEnabled = count > 0
        }
        continueButton.setOnClickListener {
            reportViewModel.onEventsSelected(adapter.getSelectedEvents())
        }
    }

    /**
     * Calendar months are zero-based, as DatePickerDialog expects, so the month goes in and comes
     * back in the callback without any offset.
     */
    private fun showDatePicker(date: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        val datePickerDialog = DatePickerDialog(
                rootCoordinator.context,
            R.style.Theme_Corona_DatePicker,
                DatePickerDialog.OnDateSetListener { view, y, m, d ->
                    reportViewModel.onDateSelected(y, m, d)
                },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        val datePicker = datePickerDialog.datePicker

        // Picking is limited to the last month up to now: on 15 March the minimum is 15 February;
        // on 31 March Calendar.add clamps to the last day of February.
        val m1Calendar = Calendar.getInstance()
        m1Calendar.add(Calendar.MONTH, -1)
        datePicker.minDate = m1Calendar.time.time
        datePickerDialog.datePicker.maxDate = Calendar.getInstance().time.time

        // Fires on every close, including right after a date was set, so the view model sees
        // onDateSelected followed by onDatePickerDismissed.
        datePickerDialog.setOnDismissListener {
            reportViewModel.onDatePickerDismissed()
        }

        datePickerDialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume so the API client's current screen code is set again when returning
        // from another screen.
        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.SPECTATORS_EVALUATION_MATCH_LIST)
    }


    /**
     * Each show method writes the date and then shows one group of views and hides all the others;
     * swiping is disabled only in this loading state.
     */
    private fun showEventsLoading(state: EventsLoading) {
        dateTextView.text = state.date

        show(dfbProgress)
        hide(logoImageView, noMatchesTextView, errorImageView, errorTextView, workingTextView, gamesTextView, matchesRecyclerView)
        swipeRefreshLayout.isEnabled = false
    }

    private fun showNoEvents(state: NoEvents) {
        dateTextView.text = state.date

        show(logoImageView, noMatchesTextView)
        hide(dfbProgress, errorImageView, errorTextView, workingTextView, gamesTextView, matchesRecyclerView)
        swipeRefreshLayout.isEnabled = true
    }

    private fun showEventsError(state: EventsError) {
        dateTextView.text = state.date

        // The error state shows the error image, the error text and workingTextView together.
        show(errorImageView, errorTextView, workingTextView)
        hide(dfbProgress, logoImageView, noMatchesTextView, gamesTextView, matchesRecyclerView)
        swipeRefreshLayout.isEnabled = true
    }

    private fun showEvents(state: Events) {
        dateTextView.text = state.date

        hide(dfbProgress, logoImageView, noMatchesTextView, errorImageView, errorTextView, workingTextView)
        show(gamesTextView, matchesRecyclerView)

        // The selection is held by the adapter and read back through getSelectedEvents when
        // continue is pressed.
        adapter.setEvents(state.events)

        swipeRefreshLayout.isEnabled = true
    }

    /**
     * contentIfNotHandled yields a value only for the first read of an event, so a redelivered
     * event does not open the report twice; a null value or any event other than Report does
     * nothing.
     */
    inner class NavObserver: Observer<LiveEvent<out NavEvent>?> {
        override fun onChanged(value: LiveEvent<out NavEvent>?) {
            when (value?.contentIfNotHandled) {
                NavEvent.Report -> {
                    DFBLibApiClient.getInstance().openFragment(NaviItemType.SPECTATORS_EVALUATION_REPORT)
                }
            }
        }

    }

    companion object {
        /**
         * Exposes newInstance as a static method for Java callers.
         */
        @JvmStatic
        fun newInstance(): EventsByDateFragment {
            return EventsByDateFragment()
        }
    }
}
