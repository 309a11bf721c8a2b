/*
 * Runs the organizer side of spectator check-in: it lists events, lets the organizer pick one, and
 * then checks scanned codes or manual registrations against it while keeping a spectator count.
 * Each public method is a UI entry point. It runs repository, validator or poller work on
 * ioDispatcher inside a coroutine and publishes a state object to LiveData for the view. One-off
 * signals (navigation, popup errors, the AVV dialog) go through SingleLiveEvent. currentEvent, set
 * by onEventSelected, is read by onCode, onSpectatorRegistration and startSpectatorsPolling, and
 * each of them does nothing while it is null, so an event must be selected first.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer

import android.util.Log
import androidx.core.util.PatternsCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.galveno.egmmobil.lib.corona.SingleLiveEvent
import de.galveno.egmmobil.lib.corona.domain.Outcome
import de.galveno.egmmobil.lib.corona.domain.SpectatorsPoller
import de.galveno.egmmobil.lib.corona.domain.StringProvider
import de.galveno.egmmobil.lib.corona.domain.dto.User
import de.galveno.egmmobil.lib.corona.domain.entity.Code
import de.galveno.egmmobil.lib.corona.domain.entity.Configuration
import de.galveno.egmmobil.lib.corona.domain.entity.Event
import de.galveno.egmmobil.lib.corona.domain.repo.ConfigurationRepo
import de.galveno.egmmobil.lib.corona.domain.repo.EventsRepo
import de.galveno.egmmobil.lib.corona.domain.repo.OrganizerMatchesRepo
import de.galveno.egmmobil.lib.corona.domain.repo.RegistrationRepo
import de.galveno.egmmobil.lib.corona.domain.validator.CodeValidator
import de.galveno.egmmobil.lib.corona.ui.common.NavEvent
import de.galveno.egmmobil.lib.corona.ui.organizer.code.CodeState
import de.galveno.egmmobil.lib.corona.ui.organizer.code.DeletedCode
import de.galveno.egmmobil.lib.corona.ui.organizer.code.DuplicateCode
import de.galveno.egmmobil.lib.corona.ui.organizer.code.InvalidCode
import de.galveno.egmmobil.lib.corona.ui.organizer.code.Scan
import de.galveno.egmmobil.lib.corona.ui.organizer.code.ValidCode
import de.galveno.egmmobil.lib.corona.ui.organizer.events.Appointments
import de.galveno.egmmobil.lib.corona.ui.organizer.events.AppointmentsError
import de.galveno.egmmobil.lib.corona.ui.organizer.events.AppointmentsLoading
import de.galveno.egmmobil.lib.corona.ui.organizer.events.AppointmentsState
import de.galveno.egmmobil.lib.corona.ui.organizer.events.NoAppointments
import de.galveno.egmmobil.lib.corona.ui.organizer.registration.FieldValidation
import de.galveno.egmmobil.lib.corona.ui.organizer.registration.InvalidFields
import de.galveno.egmmobil.lib.corona.ui.organizer.registration.MandatoryFieldsFilled
import de.galveno.egmmobil.lib.corona.ui.organizer.registration.RegistrationError
import de.galveno.egmmobil.lib.corona.ui.organizer.registration.RegistrationLoading
import de.galveno.egmmobil.lib.corona.ui.organizer.registration.RegistrationState
import de.galveno.egmmobil.lib.corona.ui.organizer.registration.RegistrationSuccess
import kotlin.math.max
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrganizerViewModel(
    internal val matchesRepo: OrganizerMatchesRepo,
    private val appointmentsRepo: EventsRepo,
    internal val codeValidator: CodeValidator,
    private val spectatorsPoller: SpectatorsPoller,
    internal val registrationRepo: RegistrationRepo,
    internal val configurationRepo: ConfigurationRepo,
    private val stringProvider: StringProvider
) : ViewModel() {

    /**
     * Set only by onEventSelected, even when the AVV dialog stops navigation to the scanner;
     * nothing here clears it.
     */
    private var currentEvent: Event? = null
    private var currentAppointment: Event? = null
    /**
     * Spectator count for the current event: reset to 0 on selection, raised by valid scans and
     * successful registrations, and merged with poller values so it never decreases.
     */
    internal var currentScanned = 0
    /**
     * Kept so stopSpectatorsPolling can cancel the poller collection.
     */
    private var amountJob: Job? = null
    /**
     * Pending registration call; isRegistrationCompleted reads it and onRegistrationLeft cancels
     * it.
     */
    private var registrationJob: Deferred<Boolean>? = null

    /**
     * Mutable so another dispatcher can be supplied; every blocking repository, validator and
     * configuration call goes through it.
     */
    var ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Only onCode launches in uiScope; the other methods use viewModelScope directly, so replacing
     * this affects scanning alone.
     */
    var uiScope: CoroutineScope = viewModelScope

    /**
     * Starts with every flag false until onEventSelected loads the event's configuration.
     */
    private val _configurationState = MutableLiveData(Configuration(false, false, false))
    val configurationState: LiveData<Configuration> = _configurationState

    private val _appointmentsState = MutableLiveData<AppointmentsState>()
    val appointmentsState: LiveData<AppointmentsState> = _appointmentsState

    internal val _codeState = MutableLiveData<CodeState>()
    val codeState: LiveData<CodeState> = _codeState

    internal val _scannedState = MutableLiveData("")
    val scannedState: LiveData<String> = _scannedState

    internal val _navigation = SingleLiveEvent<NavEvent>()
    val navigation: LiveData<NavEvent> = _navigation

    private val _registrationState = MutableLiveData<RegistrationState>()
    val registrationState: LiveData<RegistrationState> = _registrationState

    internal val _popupError = SingleLiveEvent<String>()
    val popupError: LiveData<String> = _popupError

    internal val _avv = SingleLiveEvent<Boolean>()
    val avv: LiveData<Boolean> = _avv

    /**
     * Letters including umlauts and ß, dots, spaces and hyphens; the pattern accepts empty input,
     * so the length checks are what reject short names.
     */
    private val namePattern = """^[a-zäöüßA-ZÄÖÜ. -]*$""".toRegex()
    /**
     * Digits only, and an empty string also matches; checkPostcode sets no minimum length.
     */
    private val postcodePattern = """^[0-9]*$""".toRegex()

    /**
     * Emits AppointmentsLoading, then exactly one final state; both a Failure outcome and a thrown
     * exception are logged and end as AppointmentsError.
     */
    fun onAppointmentsRequested() {
        currentAppointment = null
        viewModelScope.launch {
            _appointmentsState.value = AppointmentsLoading
            _appointmentsState.value = try {
                when (val result = withContext(ioDispatcher) { appointmentsRepo.getEvents() }) {
                    is Outcome.Success -> {
                        if (result.value.isEmpty()) NoAppointments else Appointments(result.value)
                    }
                    is Outcome.Failure -> {
                        Log.e("OrganizerViewModel", result.failure.message, result.failure)
                        AppointmentsError
                    }
                }
            } catch (e: Throwable) {
                Log.e("OrganizerViewModel", e.message, e)
                AppointmentsError
            }
        }
    }

    fun onEventSelected(event: Event) {
        // Future events are ignored entirely, and currentEvent keeps its previous value.
        if (event.isFuture) return
        currentEvent = event
        viewModelScope.launch {
            try {
                // Only Spiel events carry a match with a home club short name; other event types
                // pass null.
                val homeClubShortName = if (event is Event.Spiel) event.match.homeClubShortName else null
                // Without an agreement for the club the AVV dialog is shown instead of the scanner
                if (!withContext(ioDispatcher) { matchesRepo.canProceedWithClub(event.clubId, homeClubShortName) }) {
                    _avv.value = true
                    return@launch
                }
                // Deleted codes are fetched before the scanner opens so that validation can report
                // DELETED; postValue is used because this block runs on the IO dispatcher.
                withContext(ioDispatcher) {
                    codeValidator.receiveDeletedCodes()
                    _configurationState.postValue(configurationRepo.getConfiguration(event.postcode))
                }
                // The counter resets before navigating, so each selected event starts counting
                // from zero.
                currentScanned = 0
                _navigation.value = NavEvent.Scanner
                _codeState.value = Scan(event)
            } catch (e: Exception) {
                // Any exception from the repositories or validator ends in this fixed popup text
                // and is not logged.
                _popupError.value = "Unexpected error"
            }
        }
    }

    fun onCode(code: String) {
        // Without a selected event, the scanned code is dropped.
        currentEvent?.let { event ->
            uiScope.launch {
                // The boolean marks Termin events; validation runs off the main thread.
                val validation = withContext(ioDispatcher) { codeValidator.validate(Code(event.id, code, event is Event.Termin)) }
                // Show the result for BETWEEN_SCANS ms, then return to scanning
                when (validation) {
                    Code.State.VALID -> {
                        currentScanned++
                        _scannedState.value = currentScanned.toString()
                        _codeState.value = ValidCode(event, BETWEEN_SCANS)
                        delay(BETWEEN_SCANS.toLong())
                    }
                    Code.State.DUPLICATE -> {
                        _codeState.value = DuplicateCode(event, BETWEEN_SCANS)
                        delay(BETWEEN_SCANS.toLong())
                    }
                    Code.State.INVALID -> {
                        _codeState.value = InvalidCode(event, BETWEEN_SCANS)
                        delay(BETWEEN_SCANS.toLong())
                    }
                    Code.State.DELETED -> {
                        _codeState.value = DeletedCode(event, BETWEEN_SCANS)
                        delay(BETWEEN_SCANS.toLong())
                    }
                    else -> return@launch
                }

                // Reached after any of the four pauses; an unmatched state returns earlier and
                // leaves the previous code state visible.
                _codeState.value = Scan(event)
            }
        }
    }

    fun onManualRegistration() {
        _navigation.value = NavEvent.ManualRegistration
    }

    /**
     * Enables submission once the box is checked and every shown field is non-empty. Example: with
     * only the city hidden, the fields checked are lastName, firstName, email, postcode, street
     * and phone. A null configuration counts as nothing hidden. Whitespace-only text counts as
     * filled.
     */
    fun onMandatoryFieldUpdated(
        checked: Boolean,
        lastName: String,
        firstName: String,
        email: String,
        postcode: String,
        place: String,
        street: String,
        phone: String
    ) {
        val configuration = configurationState.value
        val fields = mutableListOf(lastName, firstName, email, postcode).also {
            if (configuration?.isCityHidden != true) it.add(place)
            if (configuration?.isAddressHidden != true) it.add(street)
            if (configuration?.isPhoneHidden != true) it.add(phone)
        }
        _registrationState.value = MandatoryFieldsFilled(checked && fields.all { it.isNotEmpty() })
    }

    /**
     * False when no registration has started or one is still running; a cancelled Deferred also
     * reports completed once its cancellation finishes.
     */
    fun isRegistrationCompleted() = registrationJob?.isCompleted == true

    fun onSpectatorRegistration(
        lastName: String,
        firstName: String,
        postcode: String,
        place: String,
        street: String,
        email: String,
        phone: String
    ) {
        // All four checks are computed before branching, so InvalidFields reports every failing
        // field at once; place, street and phone are not validated here.
        val lastNameCheck = checkLastName(lastName)
        val firstNameCheck = checkFirstName(firstName)
        // Email is trimmed before matching against the Android EMAIL_ADDRESS pattern and is also
        // trimmed when sent.
        val emailCheck = if (PatternsCompat.EMAIL_ADDRESS.matcher(email.trim()).matches()) FieldValidation.valid() else FieldValidation.invalid(
            stringProvider.emailInvalid
        )
        val postalCodeCheck = checkPostcode(postcode)

        if (lastNameCheck.isValid && firstNameCheck.isValid && emailCheck.isValid && postalCodeCheck.isValid) {
            // With no selected event, valid input does nothing and the state is left unchanged.
            currentEvent?.let { event ->
                _registrationState.value = RegistrationLoading

                viewModelScope.launch {
                    // Stored before awaiting so onRegistrationLeft can cancel it; await on a
                    // cancelled Deferred throws, so that coroutine ends without setting a result
                    // state.
                    registrationJob = async(ioDispatcher) {
                        registrationRepo.registerUser(
                            event,
                            User(
                                firstName.trim(),
                                lastName.trim(),
                                street, place, phone, postcode, email.trim()
                            )
                        )
                    }

                    // A successful registration counts as one more spectator, just like a valid
                    // scan.
                    _registrationState.value = if (registrationJob?.await() == true) {
                        currentScanned++
                        _scannedState.value = currentScanned.toString()
                        RegistrationSuccess
                    } else {
                        RegistrationError
                    }
                }
            }
        } else {
            _registrationState.value = InvalidFields(lastNameCheck, firstNameCheck, emailCheck, postalCodeCheck)
        }
    }

    fun onRegistrationLeft() {
        // Cleared first so an observer returning to the form sees no stale result.
        _registrationState.value = null
        registrationJob?.cancel()
    }

    fun startSpectatorsPolling() {
        // Does nothing when no event is selected; the collection runs until stopSpectatorsPolling
        // or ViewModel clearing cancels it.
        currentEvent?.let { event ->
            amountJob = viewModelScope.launch {
                spectatorsPoller.getScanned(event)
                    .collect {
                        // The larger of the local and polled counts wins: local 7, poll 5 stays 7;
                        // poll 9 becomes 9.
                        currentScanned = max(currentScanned, it)
                        _scannedState.value = currentScanned.toString()
                    }
            }
        }
    }

    fun stopSpectatorsPolling() {
        amountJob?.cancel()
        amountJob = null
    }

    /**
     * Trimmed first, so " A " has length 1 and is too short. Length is checked before the pattern,
     * so a 1-character name reports "too short" even if it contains invalid characters.
     */
    private fun checkFirstName(firstName: String) = firstName.trim().run {
        when {
            length < 2 -> FieldValidation.invalid(stringProvider.firstNameToShort)
            length > 100 -> FieldValidation.invalid(stringProvider.firstNameToLong)
            !matches(namePattern) -> FieldValidation.invalid(stringProvider.firstNameInvalid)
            else -> FieldValidation.valid()
        }
    }

    private fun checkLastName(lastName: String) = lastName.trim().run {
        when {
            length < 2 -> FieldValidation.invalid(stringProvider.lastNameToShort)
            length > 100 -> FieldValidation.invalid(stringProvider.lastNameToLong)
            !matches(namePattern) -> FieldValidation.invalid(stringProvider.lastNameInvalid)
            else -> FieldValidation.valid()
        }
    }

    /**
     * Not trimmed: "1234 " fails the digit pattern. Length is checked first, so "123456" reports
     * too long and "12a" reports invalid.
     */
    private fun checkPostcode(postcode: String) = when {
        postcode.length > 5 -> FieldValidation.invalid(stringProvider.postcodeToLong)
        !postcode.matches(postcodePattern) -> FieldValidation.invalid(stringProvider.postcodeInvalid)
        else -> FieldValidation.valid()
    }

    companion object {
        /**
         * Milliseconds: handed to the result states and used as the pause before onCode returns to
         * Scan.
         */
        const val BETWEEN_SCANS = 2000
    }
}
