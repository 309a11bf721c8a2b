/*
 * Drives an officer report screen: a date picked in the picker loads that day's events, the chosen
 * events are stored, and then a report log and, on request, a report file are fetched. Repository
 * calls run on ioDispatcher, and results are written to LiveData from viewModelScope on the main
 * thread. selectedDate and _selectedEventsState are shared state. Picking a new date clears the
 * selection, and report requests do nothing while no events are selected. reportJob keeps the
 * latest report download so the screen can query or cancel it.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.galveno.egmmobil.lib.corona.LiveEvent
import de.galveno.egmmobil.lib.corona.domain.Outcome
import de.galveno.egmmobil.lib.corona.domain.entity.Event
import de.galveno.egmmobil.lib.corona.domain.repo.OfficerEventsRepo
import de.galveno.egmmobil.lib.corona.domain.repo.ReportRepo
import de.galveno.egmmobil.lib.corona.ui.common.NavEvent
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReportViewModel(
    private val eventsRepo: OfficerEventsRepo,
    private val reportLogRepo: ReportRepo,
) : ViewModel() {

    private val _eventsState = MutableLiveData<EventsState>()
    val eventsState: LiveData<EventsState> = _eventsState

    private val _dateSelectionState = MutableLiveData<DatePickerState>()
    val dateSelectionState: LiveData<DatePickerState> = _dateSelectionState
    private val _selectedEventsState = MutableLiveData<List<Event>>()
    fun getSelectedEventsState(): LiveData<List<Event>> = _selectedEventsState

    private val _reportState = MutableLiveData<ReportState>()
    fun getReportState(): LiveData<ReportState> = _reportState

    private val _navigation = MutableLiveData<LiveEvent<NavEvent>>()
    val navigation: LiveData<LiveEvent<NavEvent>> = _navigation

    /**
     * Every repository call in this class runs on this dispatcher, and it can be replaced from
     * outside.
     */
    var ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * SimpleDateFormat is not thread-safe; here it is only used on the main thread, outside the
     * withContext blocks.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    private var selectedDate: Date? = null

    /**
     * Null until the first report request; afterwards it holds the most recent download.
     */
    private var reportJob: Deferred<File?>? = null

    fun onEventsRequested() {
        // Reloads events for the last picked date and does nothing if no date has been picked yet.
        selectedDate?.let { onEventsRequested(it) }
    }

    fun onEventsSelected(events: List<Event>) {
        _selectedEventsState.value = events
        _navigation.value = LiveEvent(NavEvent.Report)
        // Reads the selection that was just stored, so it must run after the assignment above.
        requestReportLog()
    }

    private fun requestReportLog() {
        _selectedEventsState.value?.let { selectedEvents ->
            viewModelScope.launch {
                try {
                    // Splits the selection by subtype; events of any other subtype end up in
                    // neither id list.
                    val eventsIds = selectedEvents.filterIsInstance<Event.Termin>().map { it.id }
                    val matchIds = selectedEvents.filterIsInstance<Event.Spiel>().map { it.id }

                    val report = withContext(ioDispatcher) {
                        reportLogRepo.getReportLog(
                            eventIds = eventsIds,
                            matchIds = matchIds
                        )
                    }

                    // Sorted so that the newest requestedDate comes first.
                    _reportState.value = ReportLog(report.sortedByDescending { it.requestedDate })
                } catch (e: Exception) {
                    Log.e("ReportViewModel", e.message, e)
                    // No loading state is shown for the log, so the state goes straight from the
                    // previous value to the log or this error.
                    _reportState.value = ReportLogError
                }
            }
        }
    }

    fun onDateClicked() {
        // The picker opens at the current selection or, before any selection, at today.
        _dateSelectionState.value =
            DatePickerState.Selection(
                selectedDate ?: Date()
            )
    }

    fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // The month goes to Calendar unchanged, so it must be zero-based; hour, minute and second
        // keep the current clock values.
        calendar.set(year, month, dayOfMonth)
        val date = calendar.time

        val dateAsString = dateFormat.format(date)

        _dateSelectionState.value =
            DatePickerState.Idle(dateAsString)

        onEventsRequested(date)
    }

    private fun onEventsRequested(date: Date) {
        // Clears the old selection so report actions cannot use events from another day.
        _selectedEventsState.value = null

        selectedDate = date

        viewModelScope.launch {
            val dateAsString = dateFormat.format(date)

            // The label is formatted once, so the loading, result and error states all show the
            // same date text.
            _eventsState.value = EventsLoading(dateAsString)
            try {
                when (val result = withContext(ioDispatcher) { eventsRepo.getEvents(date) }) {
                    is Outcome.Success -> when {
                        result.value.isNotEmpty() -> {
                            // Events are listed in ascending order by localDateTime.
                            val sorted = result.value.sortedBy { it.localDateTime }

                            _eventsState.value = Events(dateAsString, sorted)
                        }
                        else -> _eventsState.value = NoEvents(dateAsString)
                    }
                    is Outcome.Failure -> {
                        Log.e("ReportViewModel", result.failure.message, result.failure)
                        _eventsState.value = EventsError(dateAsString)
                    }
                }
            } catch (t: Throwable) {
                // A thrown error ends in the same state as a Failure outcome.
                Log.e("ReportViewModel", t.message, t)
                _eventsState.value = EventsError(dateAsString)
            }
        }
    }

    fun isReportJobCompleted(): Boolean {
        // This is false before any request and while the download runs, and true once it has
        // finished, failed or been cancelled.
        return reportJob?.isCompleted == true
    }

    fun onReportRequested() {
        _selectedEventsState.value?.let { selectedEvents ->
            viewModelScope.launch {
                _reportState.value = ReportLoading
                try {
                    val deferred = async(ioDispatcher) {
                        reportLogRepo.getReport(selectedEvents)
                    }
                    // Stored before awaiting so that onReportLeft can cancel a download that is
                    // still running.
                    reportJob = deferred

                    val report = deferred.await()

                    if (report != null) {
                        _reportState.value = Report(report)
                    } else {
                        // A null file from the repository is shown as ReportError.
                        _reportState.value = ReportError
                    }
                } catch (e: Exception) {
                    Log.e("ReportViewModel", e.message, e)
                    // A cancellation caused by onReportLeft is only logged, which leaves the null
                    // state it set.
                    if (e !is CancellationException) {
                        _reportState.value = ReportError
                    }
                }
            }
        }
    }

    fun onReportLeft() {
        // The state is cleared first, so a cancelled download leaves no stale report or error
        // behind.
        _reportState.value = null

        reportJob?.let { job ->
            job.cancel()
        }
    }

    fun onDatePickerDismissed() {
        _dateSelectionState.value =
            DatePickerState.Idle(
                selectedDate?.let { dateFormat.format(it) } ?: ""
            )
    }
}
