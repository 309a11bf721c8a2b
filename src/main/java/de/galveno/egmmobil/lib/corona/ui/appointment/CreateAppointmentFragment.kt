/*
 * Shows a form for creating or editing an appointment and passes every user action to an injected
 * AppointmentViewModel, then renders the LiveData states it publishes. Picking a club, date or
 * time works as a round trip: a click asks the ViewModel, a one-shot event opens a picker, the
 * choice goes back to the ViewModel, and a selected-value state fills the field. Each change to a
 * field sends the three text values through onFieldUpdated, so the ViewModel can report through
 * creationState when saving is possible. The mode read from the arguments decides whether saving
 * creates or updates, and whether the delete button is shown.
 */
package de.galveno.egmmobil.lib.corona.ui.appointment

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.TimePicker

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import de.galveno.egmmobil.lib.DFBLibApiClient
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.getStringValue
import de.galveno.egmmobil.lib.corona.domain.entity.Club
import de.galveno.egmmobil.lib.corona.ui.common.CoronaFragment
import de.galveno.egmmobil.lib.model.NaviItemType
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

import org.koin.android.ext.android.inject

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * Arguments must be set through newInstance before the view is created, because onViewCreated
 * reads the mode from them.
 */
class CreateAppointmentFragment : CoronaFragment() {

    private lateinit var rootCoordinator: CoordinatorLayout

    private lateinit var clubLayout: TextInputLayout

    private lateinit var clubEditText: TextInputEditText

    private lateinit var dateEditText: TextInputEditText

    private lateinit var timeEditText: TextInputEditText

    private lateinit var descriptionEditText: TextInputEditText

    private lateinit var placeEditText: TextInputEditText

    private lateinit var zipEditText: TextInputEditText

    private lateinit var saveButton: MaterialButton

    private lateinit var deleteButton: MaterialButton

    private lateinit var progressBarHolder: FrameLayout

    private lateinit var inAnimation: AlphaAnimation

    private lateinit var outAnimation: AlphaAnimation

    /**
     * Stays MODE_NEW until onViewCreated reads the argument. Saving treats any value other than
     * MODE_NEW as an update, but the delete button only appears for exactly MODE_EDIT, so a mode
     * of 3 would update without offering delete.
     */
    private var mode: Int = MODE_NEW

    /**
     * Koin resolves this lazily on first access, so nothing is created before onViewCreated
     * touches it.
     */
    private val appointmentViewModel: AppointmentViewModel by inject()

    /**
     * Liefert die Layout-Konfiguration des Fragments.
     */
    override fun getConfig(): DFBLibFragment.DFBLibLayoutConfig {
        return DFBLibLayoutConfig(
            R.layout.fragment_create_appointment
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.corona_appointment_create_appointment)
        // A retained instance survives configuration changes, so mode and the bound fields stay on
        // the same object, and onDestroy (with onCreationLeft) does not run on a simple rotation.
        setRetainInstance(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Hier binden wir in der View unser über R-Variablen entsprechende Properties
        rootCoordinator = mRootView.findViewById(R.id.rootCoordinator)
        // These views are looked up again every time a view is created, so the lateinit fields
        // always point at the current view hierarchy.
        clubLayout = mRootView.findViewById(R.id.clubLayout)
        clubEditText = mRootView.findViewById(R.id.clubEditText)
        dateEditText = mRootView.findViewById(R.id.dateEditText)
        timeEditText = mRootView.findViewById(R.id.timeEditText)
        descriptionEditText = mRootView.findViewById(R.id.descriptionEditText)
        placeEditText = mRootView.findViewById(R.id.placeEditText)
        zipEditText = mRootView.findViewById(R.id.zipEditText)
        saveButton = mRootView.findViewById(R.id.saveButton)
        deleteButton = mRootView.findViewById(R.id.deleteButton)
        progressBarHolder = mRootView.findViewById(R.id.progressBarHolder)

        //Hier holen wir uns die Daten aus dem Bundle heraus
        mode = arguments.getInt(KEY_MODE, MODE_NEW)

        // Der Lösch-Button ist nur im Bearbeitungs-Modus zu sehen
        deleteButton.visibility = if (mode == MODE_EDIT) View.VISIBLE else View.GONE

        //bei jeder Eingabe wird der Fehler am ClubLayout entfernt
        clubEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // This watcher only clears an error that was set earlier; it does not call
                // onFieldUpdated, because a club change reaches the ViewModel through
                // onClubSelected.
                clubLayout.error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no operation
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no operation
            }
        })

        //wir möchten für jeden Text die Veränderung beobachten
        descriptionEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Each keystroke sends all three current values, not just the edited one, so the
                // ViewModel always checks a complete snapshot.
                onFieldUpdated()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no operation
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no operation
            }
        })

        //wir möchten für jeden Text die Veränderung beobachten
        placeEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                onFieldUpdated()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no operation
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no operation
            }
        })

        //wir möchten für jeden Text die Veränderung beobachten
        zipEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                onFieldUpdated()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no operation
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // no operation
            }
        })

        //LiveEvents liefern ihren Inhalt nur einmal aus

        //wir beobachten den "aktuellen" appointmentState
        appointmentViewModel.appointmentState.apply {
            // Observers use the fragment itself as owner, and the fragment outlives its views, so
            // the old observer is removed first. Without this, each new view would add another
            // observer and every event would be handled several times.
            removeObservers(this@CreateAppointmentFragment)
        }.observe(this@CreateAppointmentFragment, Observer { event ->

            //getContentIfNotHandled liefert den Inhalt nur, wenn er noch nicht verarbeitet wurde
            val state = event.contentIfNotHandled

            //wenn dies zutrifft, übernehmen wir die Werte des Appointments
            state?.let {
                // Each setText fires the text watchers above, so loading an appointment calls
                // onFieldUpdated three times and lets the ViewModel re-evaluate whether the form
                // is filled.
                descriptionEditText.setText(state.name)
                placeEditText.setText(state.place)
                zipEditText.setText(state.postcode)
            }
        })

        //wir möchten auf ein Selektions-Objekt reagieren und das PopUp erstellen
        appointmentViewModel.clubsSelectionState.apply {
            removeObservers(this@CreateAppointmentFragment)
        }.observe(this@CreateAppointmentFragment, Observer { event ->
            event.contentIfNotHandled?.let { clubs ->
                showClubPicker(clubs)
            }
        })

        // The event carries the date to preselect in the picker; the picker opens only the first
        // time the event is delivered.
        appointmentViewModel.dateSelectionState.apply {
            removeObservers(this@CreateAppointmentFragment)
        }.observe(this@CreateAppointmentFragment, Observer { event ->
            event.contentIfNotHandled?.let { localDate ->
                showDatePicker(localDate)
            }
        })

        appointmentViewModel.timeSelectionState.apply {
            removeObservers(this@CreateAppointmentFragment)
        }.observe(this@CreateAppointmentFragment, Observer { event ->
            event.contentIfNotHandled?.let { localTime ->
                showTimePicker(localTime)
            }
        })

        //setzten von selektierten Club
        appointmentViewModel.selectedClubState.apply {
            // Unlike the picker requests, this state is a plain value, so the latest club name is
            // delivered again whenever an observer is attached, and the field is refilled after a
            // view is recreated.
            removeObservers(this@CreateAppointmentFragment)
        }.observe(this@CreateAppointmentFragment, Observer { clubName ->
            clubEditText.setText(clubName)
            // The club field has no watcher that calls onFieldUpdated, so the ViewModel has to be
            // told explicitly after setText.
            onFieldUpdated()
        })

        //setzten von selektiertem Datum
        appointmentViewModel.selectedDateState.apply {
            removeObservers(this@CreateAppointmentFragment)
        }.observe(this@CreateAppointmentFragment, Observer { date ->
            dateEditText.setText(date)
            // The date field also lacks a forwarding watcher, so this call is what lets a new date
            // affect creationState.
            onFieldUpdated()
        })

        //setzten von selektierter Zeit
        appointmentViewModel.selectedTimeState.apply {
            removeObservers(this@CreateAppointmentFragment)
        }.observe(this@CreateAppointmentFragment, Observer { time ->
            timeEditText.setText(time)
            onFieldUpdated()
        })

        //überwachen unseren CreationState
        appointmentViewModel.creationState.apply {
            removeObservers(this@CreateAppointmentFragment)
        }.observe(this@CreateAppointmentFragment, Observer { state ->
            saveButton.isEnabled = false
            when (state) {
                CreationState.Filled -> saveButton.isEnabled = true
                CreationState.Loading -> showLoading()
                CreationState.Error -> {
                    hideLoading()
                    showError(mContext.getString(R.string.corona_appointment_creation_error))
                }
                CreationState.WrongDateRange -> {
                    hideLoading()
                    showError(mContext.getString(R.string.corona_appointment_wrong_range))
                }
                // A successful save closes the screen by simulating a back press on the host
                // activity.
                CreationState.Success -> activity.onBackPressed()
                is CreationState.Confirmation -> {
                    // The state carries the submitted values so that the dialog can send them
                    // again unchanged if the user confirms.
                    showParticipantConfirmation(
                        state.description, state.place, state.zip
                    )
                    saveButton.isEnabled = true
                }
            }
        })
        // Deletion results are one-shot events, so a recreated view does not show the confirmation
        // dialog again or navigate back a second time.
        appointmentViewModel.deletionState.apply {
            removeObservers(this@CreateAppointmentFragment)
        }.observe(this@CreateAppointmentFragment, Observer { event ->

            event.contentIfNotHandled?.let { state ->
                when (state) {
                    is DeletionState.Loading -> showLoading()
                    is DeletionState.Confirmation -> showDeletionConfirmation()
                    is DeletionState.Error -> {
                        hideLoading()
                        showError(mContext.getString(R.string.corona_appointment_delete_error))
                    }
                    is DeletionState.Success -> activity.onBackPressed()
                }
            }
        })

        //Onclick-Listener für verschiedene Views
        clubEditText.setOnClickListener {
            appointmentViewModel.onClubSelection()
        }

        dateEditText.setOnClickListener {
            appointmentViewModel.onDateSelection()
        }

        timeEditText.setOnClickListener {
            appointmentViewModel.onTimeSelection()
        }

        saveButton.setOnClickListener {
            // Both branches read the same three fields. Club, date and time are not passed,
            // because the ViewModel already received them through the selection callbacks.
            if (mode == MODE_NEW) {
                appointmentViewModel.onAppointmentCreate(
                    description = descriptionEditText.getStringValue(),
                    place = placeEditText.getStringValue(),
                    zip = zipEditText.getStringValue()
                )
            } else {
                appointmentViewModel.onAppointmentUpdate(
                    description = descriptionEditText.getStringValue(),
                    place = placeEditText.getStringValue(),
                    zip = zipEditText.getStringValue()
                )
            }
        }

        deleteButton.setOnClickListener {
            // This call uses the method's default argument. If the ViewModel answers with
            // DeletionState.Confirmation, the dialog's positive button repeats the call with
            // false.
            appointmentViewModel.onDeleteSelectedAppointment()
        }
    }

    override fun onResume() {
        super.onResume()
        // Tells the shared API client which screen is in front each time this fragment becomes
        // visible again.
        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.CREATE_APPOINTMENT)
    }

    /**
     * Blendet die Tastatur aus und meldet dem ViewModel das Verlassen der Erstellung.
     */
    override fun onDestroy() {
        UIUtil.hideKeyboard(activity)
        // Runs before super.onDestroy, while the ViewModel can still be reached through this
        // fragment.
        appointmentViewModel.onCreationLeft()
        super.onDestroy()
    }

    /**
     * Shared by the three text watchers and the selection observers, so every kind of edit reaches
     * the ViewModel in the same form.
     */
    private fun onFieldUpdated() {
        appointmentViewModel.onFieldUpdated(
            description = descriptionEditText.getStringValue(),
            place = placeEditText.getStringValue(),
            zip = zipEditText.getStringValue()
        )
    }

    private fun showClubPicker(clubs: List<Club>) {
        // Without the getView override, ArrayAdapter would show each Club's toString(); the
        // override writes shortName into the row's TextView instead.
        @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS") val adapter =
            object : ArrayAdapter<Club>(
                rootCoordinator.context, android.R.layout.select_dialog_item, clubs
            ) {
                override fun getView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View {
                    val textView =
                        super.getView(position, convertView, parent) as TextView
                    textView.text = getItem(position)?.shortName
                    return textView
                }
            }

        AlertDialog.Builder(rootCoordinator.context)
            .setAdapter(adapter) { dialog: DialogInterface?, position: Int ->
                adapter.getItem(position)?.let {
                    appointmentViewModel.onClubSelected(it)
                    dialog?.dismiss()
                }
            }
            .show()

    }

    private fun showDatePicker(date: LocalDate) {
        // DatePickerDialog counts months from zero, but LocalDate counts from one. March has
        // monthValue 3, so the picker gets 2 and returns 2, and the callback adds 1 to send 3
        // again.
        DatePickerDialog(
            rootCoordinator.context,
            R.style.Theme_Corona_DatePicker,
            { _: DatePicker, year: Int, month: Int, day: Int ->
                appointmentViewModel.onDateSelected(year, month + 1, day)
            },
            date.year, date.monthValue - 1, date.dayOfMonth
        ).show()
    }

    private fun showTimePicker(time: LocalTime) {
        // The last argument makes the picker use 24-hour format, so the hour it returns is always
        // between 0 and 23.
        TimePickerDialog(
            rootCoordinator.context,
            R.style.Theme_Corona_DatePicker,
            { _: TimePicker, hour: Int, minutes: Int ->
                appointmentViewModel.onTimeSelected(
                    hour,
                    minutes
                )
            },
            time.hour, time.minute, true
        ).show()
    }

    private fun showError(text: String) {
        // The duration is a custom value of 2000 milliseconds rather than one of the Snackbar
        // length constants.
        Snackbar.make(rootCoordinator, text, 2000)
            .setBackgroundTint(ContextCompat.getColor(mContext, R.color.corona_persimmon))
            .show()
    }

    private fun showParticipantConfirmation(
        description: String,
        place: String,
        zip: String
    ) {
        // The negative button's empty lambda just lets the dialog close without notifying the
        // ViewModel. Only the positive button resends the values to the update call, with false as
        // the extra argument.
        AlertDialog.Builder(rootCoordinator.context)
            .setTitle(R.string.corona_sure_title)
            .setMessage(R.string.corona_appointment_participants_confirmation)
            .setNegativeButton(R.string.corona_avv_cancel) { _, _ -> }
            .setPositiveButton(R.string.corona_appointment_save_appointment) { _, _ ->
                appointmentViewModel.onAppointmentUpdate(
                    description,
                    place,
                    zip,
                    false
                )
            }
            .show()
    }

    private fun showDeletionConfirmation() {
        // It follows the same pattern as the participant dialog: cancelling does nothing, and
        // confirming repeats the delete request with false.
        AlertDialog.Builder(rootCoordinator.context)
            .setTitle(R.string.corona_sure_title)
            .setMessage(R.string.corona_appointment_delete_confirmation)
            .setNegativeButton(R.string.corona_avv_cancel) { _, _ -> }
            .setPositiveButton(R.string.corona_appointment_delete_appointment) { _, _ ->
                appointmentViewModel.onDeleteSelectedAppointment(false)
            }
            .show()
    }

    /**
     * A new 200 ms fade-in is created on each call and attached before the overlay becomes
     * visible, so the overlay animates in. The save button is disabled to block a second submit
     * while loading.
     */
    private fun showLoading() {
        saveButton.isEnabled = false
        inAnimation = AlphaAnimation(0f, 1f)
        inAnimation.duration = 200
        progressBarHolder.animation = inAnimation
        progressBarHolder.visibility = View.VISIBLE
    }

    /**
     * The fade-out is attached and then the overlay is hidden. The save button is re-enabled
     * regardless of whether the form is still complete.
     */
    private fun hideLoading() {
        outAnimation = AlphaAnimation(1f, 0f)
        outAnimation.duration = 200
        progressBarHolder.animation = outAnimation
        progressBarHolder.visibility = View.GONE
        saveButton.isEnabled = true
    }

    companion object {

        /**
         * These constants are private, so callers outside this class pass the raw values to
         * newInstance: 1 to create and 2 to edit.
         */
        private const val MODE_NEW = 1

        private const val MODE_EDIT = 2

        private const val KEY_MODE = "mode"

        /**
         * The mode is stored in the arguments Bundle rather than a field, so it is still available
         * when the system recreates the fragment, and onViewCreated reads it back under KEY_MODE.
         */
        @JvmStatic
        fun newInstance(mode: Int) = CreateAppointmentFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_MODE, mode)
            }
        }
    }
}
