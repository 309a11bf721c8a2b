/*
 * Shows the user's appointments and starts the create, edit and delete flows through an injected
 * AppointmentViewModel. onViewCreated binds the views and connects swipe refresh, the add button
 * and adapter callbacks to view-model calls. It then observes four LiveData streams.
 * appointmentsState decides which of the list, empty, error and progress views are visible.
 * clubsState and deletionState drive a fading overlay, error snackbars, navigation and a delete
 * dialog, and successCreate shows a green snackbar. The first load is requested only after every
 * observer is registered, so the first state it produces reaches an observer.
 */
package de.galveno.egmmobil.lib.corona.ui.appointment

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import de.galveno.egmmobil.lib.DFBLibApiClient
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.domain.entity.Appointment
import de.galveno.egmmobil.lib.corona.ui.common.CoronaFragment
import de.galveno.egmmobil.lib.model.NaviItemType
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment
import de.galveno.egmmobil.lib.ui.views.DFBProgress
import org.koin.android.ext.android.inject

class AppointmentsFragment : CoronaFragment() {

    override fun getConfig(): DFBLibFragment.DFBLibLayoutConfig = DFBLibLayoutConfig(R.layout.fragment_appointments)

    private val appointmentViewModel: AppointmentViewModel by inject()
    /**
     * Created lazily on first use and kept for the fragment's lifetime, so the same adapter is
     * reattached if the view is rebuilt.
     */
    private val adapter: AppointmentAdapter by lazy { AppointmentAdapter() }
    private lateinit var rootCoordinator: CoordinatorLayout
    private lateinit var appointmentsRecyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var dfbProgress: DFBProgress
    private lateinit var logoImageView: ImageView
    private lateinit var noAppointmentsTextView: MaterialTextView
    private lateinit var errorImageView: ImageView
    private lateinit var errorTextView: MaterialTextView
    private lateinit var workingTextView: MaterialTextView
    private lateinit var containerLayout: ConstraintLayout
    private lateinit var createAppointmentFab: FloatingActionButton
    private lateinit var progressBarHolder: FrameLayout
    /**
     * Replaced with a fresh 200 ms fade each time showLoading or hideLoading runs.
     */
    private var inAnimation: AlphaAnimation? = null
    private var outAnimation: AlphaAnimation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.corona_appointment_title)
    }

    override fun onResume() {
        super.onResume()
        // Marks this screen as the current one on the API client each time the fragment resumes,
        // including when returning from the create or edit screens.
        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.APPOINTMENTS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lateinit view fields are filled here from mRootView before any listener or observer
        // can touch them; reading one earlier throws.
        rootCoordinator = mRootView.findViewById(R.id.rootCoordinator)
        appointmentsRecyclerView = mRootView.findViewById(R.id.appointmentsRecyclerView)
        swipeRefreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout)
        dfbProgress = mRootView.findViewById(R.id.dfbProgress)
        logoImageView = mRootView.findViewById(R.id.logoImageView)
        noAppointmentsTextView = mRootView.findViewById(R.id.noAppointmentsTextView)
        errorImageView = mRootView.findViewById(R.id.errorImageView)
        errorTextView = mRootView.findViewById(R.id.errorTextView)
        workingTextView = mRootView.findViewById(R.id.workingTextView)
        containerLayout = mRootView.findViewById(R.id.containerLayout)
        createAppointmentFab = mRootView.findViewById(R.id.createAppointmentFab)
        progressBarHolder = mRootView.findViewById(R.id.progressBarHolder)

        appointmentsRecyclerView.adapter = adapter

        swipeRefreshLayout.apply {
            // The swipe spinner is cleared at once because loading is shown by dfbProgress when
            // appointmentsState reports loading.
            setOnRefreshListener {
                appointmentViewModel.onAppointmentsRequested()
                isRefreshing = false
            }
        }

        // The owner is the fragment, not its view, so observers stay until the fragment is
        // destroyed; removing them first keeps a rebuilt view from adding a second observer.
        appointmentViewModel.appointmentsState.removeObservers(this)
        appointmentViewModel.appointmentsState.observe(
                this,
                Observer {
                    // Each state maps to one show method, and each of these sets visibility for
                    // the whole group of views so no earlier state is left on screen.
                    when (it) {
                        is AppointmentsLoading -> showAppointmentsLoading()
                        is NoAppointments -> showNoAppointments()
                        is AppointmentsError -> showAppointmentsError()
                        is Appointments -> showAppointments(it)
                    }
                }
        )

        appointmentViewModel.clubsState.observe(this, Observer { clubsEvent ->
            when (val clubsState = clubsEvent.contentIfNotHandled) {
                is ClubsState.Loading -> showLoading()
                is ClubsState.NoClubs -> {
                    hideLoading()
                    showError(mContext.getString(R.string.corona_appointment_no_clubs))
                }
                is ClubsState.Error -> {
                    hideLoading()
                    showError(mContext.getString(R.string.corona_appointment_clubs_error))
                }
                is ClubsState.Success -> {
                    // Mode 1 comes from the add button and opens the creation wizard; any other
                    // mode opens editing. The overlay is not hidden on this path.
                    DFBLibApiClient.getInstance().openFragment(if (clubsState.mode == 1) NaviItemType.CREATE_APPOINTMENT else NaviItemType.EDIT_APPOINTMENT)
                }
                is ClubsState.ParticipantsError -> {
                    hideLoading()
                    showError(mContext.getString(R.string.corona_appointment_participants_error))
                }

            }
        })

        appointmentViewModel.successCreate.removeObservers(this)
        appointmentViewModel.successCreate.observe(this, Observer {
            // A null content skips the snackbar.
            it.contentIfNotHandled?.let {
                // The duration is given in milliseconds (2000) rather than as a Snackbar length
                // constant.
                Snackbar.make(rootCoordinator, R.string.corona_appointment_success, 2000)
                        .setBackgroundTint(ContextCompat.getColor(mContext, R.color.corona_green))
                        .show()
            }
        })

        createAppointmentFab.setOnClickListener {
            // load clubs data and redirect to wizard
            appointmentViewModel.onClubsRequested(1)
        }

        appointmentViewModel.deletionState.observe(this, Observer { eventToDeletionState ->
            when (val deletionState = eventToDeletionState.contentIfNotHandled) {
                is DeletionState.Loading -> showLoading()
                is DeletionState.Confirmation -> showDeletionConfirmation(deletionState.appointment)
                is DeletionState.Error -> {
                    hideLoading()
                    showError(mContext.getString(R.string.corona_appointment_delete_error))
                }
                is DeletionState.Success -> {
                    hideLoading()
                    // The row is removed from the adapter directly instead of reloading the whole
                    // list.
                    adapter.removeAppointment(deletionState.appointment)
                }
            }
        })

        // A row click and its edit icon both go to the same editing call.
        adapter.onItemClicked = { appointmentViewModel.onAppointmentEditing(it) }
        adapter.onItemEditClicked = { appointmentViewModel.onAppointmentEditing(it) }
        adapter.onItemDeleteClicked = { appointmentViewModel.onAppointmentDelete(it) }

        appointmentViewModel.onAppointmentsRequested()
    }

    /**
     * Swipe refresh is disabled while loading, so a second refresh cannot start until a result
     * state turns it back on.
     */
    private fun showAppointmentsLoading() {
        show(dfbProgress)
        hide(
                logoImageView,
                noAppointmentsTextView,
                errorImageView,
                errorTextView,
                workingTextView,
                appointmentsRecyclerView
        )
        swipeRefreshLayout.isEnabled = false
    }

    private fun showAppointments(appointmentsState: Appointments) {
        hide(
                dfbProgress,
                logoImageView,
                noAppointmentsTextView,
                errorImageView,
                errorTextView,
                workingTextView
        )

        show(appointmentsRecyclerView)

        // containerLayout.height is 0 if the layout has not been measured yet, and the adapter
        // receives that value as it is.
        adapter.setAppointmentsWithFooter(appointmentsState.appointments, containerLayout.height)
        swipeRefreshLayout.isEnabled = true

        // A negative position means the adapter has no such header. Today's header is preferred,
        // then the future header; with neither, the list keeps its position.
        if (adapter.todayHeaderPos >= 0)
            appointmentsRecyclerView.scrollToPosition(adapter.todayHeaderPos)

        else if (adapter.futureHeaderPos >= 0)
            appointmentsRecyclerView.scrollToPosition(adapter.futureHeaderPos)
    }

    /**
     * Swipe refresh stays enabled so the user can pull to check again.
     */
    private fun showNoAppointments() {
        show(
                logoImageView,
                noAppointmentsTextView
        )
        hide(
                dfbProgress,
                errorImageView,
                errorTextView,
                workingTextView,
                appointmentsRecyclerView
        )
        swipeRefreshLayout.isEnabled = true
    }

    /**
     * The error state shows the image and both texts together and hides the list, leaving swipe
     * refresh as the way to retry.
     */
    private fun showAppointmentsError() {
        show(
                errorImageView,
                errorTextView,
                workingTextView
        )
        hide(
                dfbProgress,
                logoImageView,
                noAppointmentsTextView,
                appointmentsRecyclerView
        )
        swipeRefreshLayout.isEnabled = true
    }

    /**
     * LENGTH_INDEFINITE keeps the message until the OK action, which has an empty handler,
     * dismisses it or another snackbar replaces it.
     */
    private fun showError(errorMessage: String) {
        val snackbar =
                Snackbar.make(rootCoordinator, errorMessage, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.WHITE)
                        .setAction(android.R.string.ok) { }
                        .setBackgroundTint(ContextCompat.getColor(mContext, R.color.corona_persimmon))
        // Raises the message's line limit to 5 so longer server or error texts are not cut short;
        // the safe call skips this if the text view is not found.
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.let { it.maxLines = 5 }
        snackbar.show()
    }

    private fun showDeletionConfirmation(appointment: Appointment) {
        // Cancel has an empty handler and only closes the dialog; nothing is sent to the view
        // model.
        AlertDialog.Builder(rootCoordinator.context)
                .setTitle(R.string.corona_sure_title)
                .setMessage(R.string.corona_appointment_delete_confirmation)
                .setNegativeButton(R.string.corona_avv_cancel) { _, _ -> }
                .setPositiveButton(R.string.corona_appointment_delete_appointment) { _, _ ->
                    appointmentViewModel.onAppointmentDelete(appointment, false)
                }
                .show()
    }

    /**
     * The add button is disabled while the overlay shows, so another clubs request cannot start
     * until hideLoading runs.
     */
    private fun showLoading() {
        createAppointmentFab.isEnabled = false
        inAnimation = AlphaAnimation(0f, 1f).apply { duration = 200 }
        progressBarHolder.apply {
            animation = inAnimation
            visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        // Runs on every error and success branch except club success, and re-enables the add
        // button last.
        outAnimation = AlphaAnimation(1f, 0f).apply { duration = 200 }
        progressBarHolder.apply {
            animation = outAnimation
            visibility = View.GONE
        }
        createAppointmentFab.isEnabled = true
    }

    companion object {
        /**
         * JvmStatic lets Java callers write AppointmentsFragment.newInstance() without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(): AppointmentsFragment = AppointmentsFragment()
    }
}
