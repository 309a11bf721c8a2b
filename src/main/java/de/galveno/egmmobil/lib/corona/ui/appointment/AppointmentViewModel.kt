/*
 * Backs the appointment list, the create and edit form and deletion, loading data from
 * AppointmentsRepo and ClubsRepo on ioDispatcher and publishing each result through LiveData. The
 * form's choices of club, date, time and edited appointment live in private fields, and each
 * choice is also pushed out as display text. The create and update methods read those fields back,
 * so a choice must be made before submitting. Editing goes through onAppointmentEditing, which
 * loads the participant count and then calls onClubsRequested to prefill the form. onCreationLeft
 * clears the form state between sessions.
 */
package de.galveno.egmmobil.lib.corona.ui.appointment

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import de.galveno.egmmobil.lib.corona.LiveEvent
import de.galveno.egmmobil.lib.corona.domain.Blunder
import de.galveno.egmmobil.lib.corona.domain.Outcome
import de.galveno.egmmobil.lib.corona.domain.entity.Appointment
import de.galveno.egmmobil.lib.corona.domain.entity.Club
import de.galveno.egmmobil.lib.corona.domain.repo.AppointmentsRepo
import de.galveno.egmmobil.lib.corona.domain.repo.ClubsRepo

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

internal class AppointmentViewModel(
    private val appointmentsRepo: AppointmentsRepo,
    private val clubsRepo: ClubsRepo
) : ViewModel() {

    private companion object {
        private const val TAG = "AppointmentViewModel"
    }

    /**
     * Public and mutable, so it can be swapped before requests are made. Each repo call runs in
     * withContext on whatever dispatcher is set when that call starts.
     */
    var ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Each is null until the user picks a value or an edited appointment prefills it. The create
     * and update calls do nothing while a needed one is still null.
     */
    private var selectedDate: LocalDate? = null
    private var selectedTime: LocalTime? = null
    private var selectedAppointment: Appointment? = null
    private var selectedClub: Club? = null
    /**
     * A value above zero makes onAppointmentUpdate ask for confirmation first. It is set in
     * onAppointmentEditing and reset to zero in onCreationLeft.
     */
    private var participantsCount = 0

    val appointmentsState: LiveData<AppointmentsState>
        get() = _appointmentsState
    private val _appointmentsState = MutableLiveData<AppointmentsState>()

    /**
     * onClubSelection reads the last value back through peekContent to get the loaded club list.
     */
    val clubsState: LiveData<LiveEvent<ClubsState>>
        get() = _clubsState
    private val _clubsState = MutableLiveData<LiveEvent<ClubsState>>()

    val appointmentState: LiveData<LiveEvent<Appointment>>
        get() = _appointmentState
    private val _appointmentState = MutableLiveData<LiveEvent<Appointment>>()

    val creationState: LiveData<CreationState>
        get() = _creationState
    private val _creationState = MutableLiveData<CreationState>()

    val clubsSelectionState: LiveData<LiveEvent<List<Club>>>
        get() = _clubsSelectionState
    private val _clubsSelectionState = MutableLiveData<LiveEvent<List<Club>>>()

    val selectedClubState: LiveData<String>
        get() = _selectedClubState
    private val _selectedClubState = MutableLiveData<String>()

    val dateSelectionState: LiveData<LiveEvent<LocalDate>>
        get() = _dateSelectionState
    private val _dateSelectionState = MutableLiveData<LiveEvent<LocalDate>>()

    val selectedDateState: LiveData<String>
        get() = _selectedDateState
    private val _selectedDateState = MutableLiveData<String>()

    val timeSelectionState: LiveData<LiveEvent<LocalTime>>
        get() = _timeSelectionState
    private val _timeSelectionState = MutableLiveData<LiveEvent<LocalTime>>()

    val selectedTimeState: LiveData<String>
        get() = _selectedTimeState
    private val _selectedTimeState = MutableLiveData<String>()

    val successCreate: LiveData<LiveEvent<Unit>>
        get() = _successCreate
    private val _successCreate = MutableLiveData<LiveEvent<Unit>>()

    val deletionState: LiveData<LiveEvent<DeletionState>>
        get() = _deletionState
    private val _deletionState = MutableLiveData<LiveEvent<DeletionState>>()

    /**
     * Posts AppointmentsLoading, then exactly one final state. A non-empty list gives
     * Appointments, an empty list gives NoAppointments, and a repo Failure or a thrown exception
     * gives AppointmentsError.
     */
    fun onAppointmentsRequested() {
        viewModelScope.launch {
            try {
                _appointmentsState.value = AppointmentsLoading
                when (val outcome = withContext(ioDispatcher) { appointmentsRepo.getAppointments() }) {
                    is Outcome.Success -> {
                        if (outcome.value.isNotEmpty()) {
                            _appointmentsState.value =
                                Appointments(outcome.value)
                        } else {
                            _appointmentsState.value = NoAppointments
                        }
                    }
                    is Outcome.Failure -> {
                        Log.e(TAG, outcome.failure.message, outcome.failure)
                        _appointmentsState.value = AppointmentsError
                    }
                }
            } catch (error: Throwable) {
                Log.e(TAG, error.message, error)
                _appointmentsState.value = AppointmentsError
            }
        }
    }

    /**
     * mode is passed on inside ClubsState.Success. Mode 1 leaves the club unselected, and any
     * other mode picks a club automatically. With an appointment, the form's date and time are
     * prefilled from it.
     */
    fun onClubsRequested(mode: Int, appointment: Appointment? = null) {
        viewModelScope.launch {
            try {
                _clubsState.value = LiveEvent(ClubsState.Loading)
                val clubs = withContext(ioDispatcher) { clubsRepo.getAllClubs() }
                if (clubs.isNotEmpty()) {
                    // This is set only when clubs were found, so updating or deleting the selected
                    // appointment depends on a successful club load.
                    selectedAppointment = appointment
                    appointment?.let {
                        _appointmentState.value = LiveEvent(appointment)
                        // Uses the same handlers as the pickers so the display strings are emitted
                        // too. For example, 2021-03-05T09:30 yields "05.03.2021" and "09:30".
                        onDateSelected(
                            appointment.localDateTime.year,
                            appointment.localDateTime.monthValue,
                            appointment.localDateTime.dayOfMonth
                        )
                        onTimeSelected(appointment.localDateTime.hour, appointment.localDateTime.minute)
                    }
                    _clubsState.value = LiveEvent(ClubsState.Success(clubs, mode))
                    if (mode != 1) {
                        // Picks the appointment's own club if it is in the list, otherwise the
                        // first club. With no appointment, or a clubId not in the list, the first
                        // club is chosen.
                        onClubSelected(clubs.find { it.id == appointment?.clubId } ?: clubs.first())
                    }
                } else {
                    _clubsState.value = LiveEvent(ClubsState.NoClubs)
                }
            } catch (error: Throwable) {
                Log.e(TAG, error.message, error)
                _clubsState.value = LiveEvent(ClubsState.Error)
            }
        }
    }

    fun onClubSelection() {
        // Returns without emitting anything unless the last clubs state was Success.
        val clubs = (clubsState.value?.peekContent() as? ClubsState.Success)?.clubs ?: return
        _clubsSelectionState.value = LiveEvent(clubs)
    }

    fun onClubSelected(club: Club) {
        selectedClub = club
        _selectedClubState.value = club.shortName
    }

    fun onDateSelection() {
        // The date picker opens on the previous choice, or on today if nothing has been chosen
        // yet.
        _dateSelectionState.value = LiveEvent(selectedDate ?: LocalDate.now())
    }

    fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
        // month is 1 to 12. An impossible date such as 2021, 2, 30 makes LocalDate.of throw
        // DateTimeException.
        val localDate = LocalDate.of(year, month, dayOfMonth)
        selectedDate = localDate
        _selectedDateState.value =
            DateTimeFormatter.ofPattern("dd.MM.yyyy").format(localDate).toString()
    }

    fun onTimeSelection() {
        _timeSelectionState.value = LiveEvent(selectedTime ?: LocalTime.now())
    }

    fun onTimeSelected(hour: Int, minute: Int) {
        // LocalTime.of throws DateTimeException unless hour is 0 to 23 and minute is 0 to 59.
        val localTime = LocalTime.of(hour, minute)
        selectedTime = localTime
        _selectedTimeState.value = DateTimeFormatter.ofPattern("HH:mm").format(localTime).toString()
    }

    /**
     * Only ever sets Filled, and only when every text is non-blank and club, date and time are
     * chosen. Otherwise creationState is left as it was.
     */
    fun onFieldUpdated(description: String, place: String, zip: String) {
        if (description.isNotBlank() && place.isNotBlank() && zip.isNotBlank() &&
            selectedDate != null && selectedTime != null && selectedClub != null
        ) {
            _creationState.value = CreationState.Filled
        }
    }

    fun onAppointmentCreate(description: String, place: String, zip: String) {
        val clubId = selectedClub?.id
        val date = selectedDate
        val time = selectedTime
        // zip is not checked for blank here, unlike in onFieldUpdated. If any check fails, nothing
        // is launched and no state changes.
        if (description.isNotBlank() && place.isNotBlank() && date != null && time != null && clubId != null) {
            viewModelScope.launch {
                try {
                    _creationState.value = CreationState.Loading

                    _creationState.value = when (val result =
                        withContext(ioDispatcher) {
                            appointmentsRepo.createAppointment(
                                clubId,
                                date,
                                time,
                                description,
                                place,
                                zip
                            )
                        }) {
                        is Outcome.Success -> {
                            // The one-shot successCreate fires before creationState receives
                            // Success.
                            _successCreate.value = LiveEvent(Unit)
                            CreationState.Success
                        }
                        is Outcome.Failure -> {
                            // Only Blunder.WrongTimeRange maps to WrongDateRange. Every other
                            // failure becomes Error.
                            if (result.failure == Blunder.WrongTimeRange) {
                                CreationState.WrongDateRange
                            } else CreationState.Error
                        }
                    }
                } catch (error: Throwable) {
                    Log.e(TAG, error.message, error)
                    _creationState.value = CreationState.Error
                }
            }
        }
    }

    fun onAppointmentEditing(appointment: Appointment) {
        viewModelScope.launch {
            try {
                // The count is fetched first. If it throws, ParticipantsError is posted and the
                // clubs are never loaded.
                val participantsCount = withContext(ioDispatcher) {
                    appointmentsRepo.getParticipantsCount(appointment.id)
                }
                // onClubsRequested launches its own coroutine and returns at once, so
                // participantsCount is set while the clubs may still be loading. Mode 2 makes it
                // select the appointment's club.
                onClubsRequested(2, appointment)
                this@AppointmentViewModel.participantsCount = participantsCount
            } catch (error: Exception) {
                Log.e(TAG, error.message, error)
                _clubsState.value = LiveEvent(ClubsState.ParticipantsError)
            }
        }
    }

    fun onAppointmentUpdate(
        description: String,
        place: String,
        zip: String,
        needConfirmation: Boolean = true
    ) {
        // Confirmation carries the entered texts, so they can be resubmitted with needConfirmation
        // false, which skips this check.
        if (needConfirmation && participantsCount > 0) {
            _creationState.value =
                CreationState.Confirmation(
                    description,
                    place,
                    zip
                )
            return
        }

        val clubId = selectedClub?.id
        val date = selectedDate
        val time = selectedTime
        val appointmentId = selectedAppointment?.id
        // appointmentId comes from selectedAppointment, which only onClubsRequested sets when
        // given an appointment.
        if (description.isNotBlank() && place.isNotBlank() && date != null && time != null &&
            clubId != null && appointmentId != null) {
            viewModelScope.launch {
                try {
                    _creationState.value = CreationState.Loading

                    _creationState.value = when (
                        val result = withContext(ioDispatcher) {
                            appointmentsRepo.updateAppointment(
                                clubId, date, time, description, place, appointmentId, zip
                            )
                        }
                    ) {
                        is Outcome.Success -> {
                            _successCreate.value = LiveEvent(Unit)
                            CreationState.Success
                        }
                        is Outcome.Failure ->
                            if (result.failure == Blunder.WrongTimeRange) CreationState.WrongDateRange
                            else CreationState.Error
                    }
                } catch (error: Throwable) {
                    Log.e(TAG, error.message, error)
                    _creationState.value = CreationState.Error
                }
            }
        }
    }

    fun onDeleteSelectedAppointment(needConfirmation: Boolean = true) {
        // Does nothing when no appointment is selected.
        selectedAppointment?.let { onAppointmentDelete(it, needConfirmation) }
    }

    /**
     * Works in two steps. With needConfirmation true it only emits Confirmation holding the
     * appointment, and the repo is called only on a later call with false.
     */
    fun onAppointmentDelete(appointment: Appointment, needConfirmation: Boolean = true) {
        if (needConfirmation) {
            _deletionState.value = LiveEvent(DeletionState.Confirmation(appointment))
            return
        } else {
            viewModelScope.launch {
                // Loading is posted before the try block. The repo's Boolean decides the result:
                // true gives Success with the deleted appointment, and false gives Error.
                _deletionState.value = LiveEvent(DeletionState.Loading)
                try {
                    _deletionState.value =
                        if (withContext(ioDispatcher) { appointmentsRepo.deleteAppointment(appointment.id) })
                            LiveEvent(DeletionState.Success(appointment))
                        else LiveEvent(DeletionState.Error)
                } catch (error: Throwable) {
                    Log.e(TAG, error.message, error)
                    _deletionState.value = LiveEvent(DeletionState.Error)
                }
            }
        }
    }

    /**
     * Clears every form field, its display string, the edited appointment and the participant
     * count, so the next form starts empty. The appointments and clubs states are kept.
     */
    fun onCreationLeft() {
        _creationState.value = null
        selectedDate = null
        _selectedDateState.value = null
        selectedTime = null
        _selectedTimeState.value = null
        selectedClub = null
        _selectedClubState.value = null
        selectedAppointment = null
        participantsCount = 0
    }
}
