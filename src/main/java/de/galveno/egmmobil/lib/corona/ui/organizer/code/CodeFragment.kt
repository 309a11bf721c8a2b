/*
 * Runs a spectator check-in screen in which a camera preview feeds a QR scanner and a PIN field
 * allows manual entry, and both pass the code to the injected OrganizerViewModel through onCode.
 * The view model answers on codeState: a Scan state resets the screen and gives the scanner a
 * callback for the next decoded code, while the other states show the outcome as a frame image and
 * a snackbar. The camera starts only once the preview surface exists and camera permission is
 * granted. Spectator polling and the keyboard listener are started in onStart and undone in
 * onStop.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.code

import android.Manifest
import android.content.Context.VIBRATOR_SERVICE
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.chaos.view.PinView
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar

import de.galveno.egmmobil.lib.DFBLibApiClient
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.toPx
import de.galveno.egmmobil.lib.corona.domain.entity.Event
import de.galveno.egmmobil.lib.corona.ui.common.CoronaFragment
import de.galveno.egmmobil.lib.corona.ui.common.NavEvent
import de.galveno.egmmobil.lib.corona.ui.organizer.OrganizerViewModel
import de.galveno.egmmobil.lib.corona.ui.organizer.qr.QrCodeScanner
import de.galveno.egmmobil.lib.corona.ui.organizer.qr.QrScanner
import de.galveno.egmmobil.lib.model.NaviItemType
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment
import de.galveno.egmmobil.lib.util.PermissionsHelper

import java.util.Locale

import kotlin.math.floor

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

import org.koin.android.ext.android.inject
import org.threeten.bp.format.DateTimeFormatter

class CodeFragment : CoronaFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = CodeFragment()
    }

    /**
     * Inflates the screen from fragment_code; every view looked up in onViewCreated must exist in
     * that layout.
     */
    override fun getConfig(): DFBLibFragment.DFBLibLayoutConfig {
        return DFBLibLayoutConfig(R.layout.fragment_code)
    }

    /**
     * These views are bound in onViewCreated; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preview: SurfaceView
    private lateinit var registerButton: MaterialButton
    private lateinit var manualPin: PinView
    private lateinit var frameImageView: ImageView
    private lateinit var eventTextView: TextView
    private lateinit var capturedValueTextView: TextView
    private lateinit var fullDateTextView: TextView
    private lateinit var rootCoordinator: CoordinatorLayout
    private lateinit var parentLayout: ConstraintLayout
    /**
     * Null until onStart registers the keyboard listener, so the safe call in onStop also copes
     * with a stop that had no start.
     */
    private var unregistrar: Unregistrar? = null

    /**
     * Matched in onRequestPermissionsResult to tell this camera request apart from any other.
     */
    private val cameraPermissionRequestCode = 1

    /**
     * Lazy, so the scanner is built on first use from the surface or state callbacks, when
     * mContext is already set.
     */
    private val qrScanner: QrScanner by lazy { QrCodeScanner(mContext) }
    private val organizerViewModel: OrganizerViewModel by inject()

    /**
     * Asks the platform for the default locale's best pattern for this skeleton; only Termin
     * events are formatted with it.
     */
    private val fullDateTimeFormatter =
        DateTimeFormatter.ofPattern(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE, dd.MM.yyyy, HH:mm"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.corona_capturing_title)

        // Must be set here because the surface callback added in onViewCreated uses it.
        permissionsHelper = PermissionsHelper(this)
    }

    private lateinit var permissionsHelper: PermissionsHelper

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        preview = mRootView.findViewById(R.id.preview)
        registerButton = mRootView.findViewById(R.id.registerButton)
        frameImageView = mRootView.findViewById(R.id.frameImageView)
        manualPin = mRootView.findViewById(R.id.manualPin)
        capturedValueTextView = mRootView.findViewById(R.id.capturedValueTextView)
        fullDateTextView = mRootView.findViewById(R.id.fullDateTextView)
        eventTextView = mRootView.findViewById(R.id.eventTextView)
        parentLayout = mRootView.findViewById(R.id.parentLayout)
        rootCoordinator = mRootView.findViewById(R.id.rootCoordinator)

        preview.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // Without permission the scanner is not started here; onRequestPermissionsResult
                // starts it once the user grants access.
                if (!permissionsHelper.hasPermission(Manifest.permission.CAMERA)) {
                    permissionsHelper.requestPermissions(
                        arrayOf(Manifest.permission.CAMERA), cameraPermissionRequestCode
                    )
                } else {
                    qrScanner.start(preview.holder)
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // unused
            }

            // Stops the scanner whenever the surface goes away, so a new surfaceCreated is needed
            // before scanning resumes.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                qrScanner.stop()
            }
        })

        configureManualPin()

        // Hides the keyboard first; the move to the manual screen arrives later as a NavEvent on
        // the navigation observer.
        registerButton.setOnClickListener {
            UIUtil.hideKeyboard(activity)
            organizerViewModel.onManualRegistration()
        }
        observeStates()
    }

    override fun onStart() {
        super.onStart()
        organizerViewModel.startSpectatorsPolling()

        // While the soft keyboard is open, the camera preview and the frame are hidden, and they
        // are shown again when it closes.
        unregistrar = KeyboardVisibilityEvent.registerEventListener(activity) { isOpen ->
            preview.visibility = if (!isOpen) View.VISIBLE else View.GONE
            frameImageView.visibility = if (isOpen) View.GONE else View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()

        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.SPECTATORS_CODE_SCANNER)
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onStart: polling stops and the keyboard listener is removed, so a later onStart
        // can register them again without duplicates.
        organizerViewModel.stopSpectatorsPolling()

        unregistrar?.unregister()
    }

    override fun onDestroy() {
        super.onDestroy()
        UIUtil.hideKeyboard(activity)
    }

    /**
     * Only the first grant result is checked. On denial nothing starts, and the permission is
     * asked for again only when the surface is created anew.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == cameraPermissionRequestCode) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                qrScanner.start(preview.holder)
            }
        }
    }

    private fun configureManualPin() {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)

        // The display width minus the 90.toPx margin is split into 28.75 units, with one unit of
        // spacing per gap. For example, a 1080 px wide screen with a 270 px margin gives floor(810
        // / 28.75) = 28 px spacing and floor(28 * 3.25) = 91 px cells.
        val pinSpacing = floor((metrics.widthPixels - 90.toPx) / 28.75).toInt()
        val pinWidth = floor(pinSpacing * 3.25).toInt()
        // Cells are square, matching the computed width.
        val pinHeight = pinWidth

        manualPin.setItemSpacing(pinSpacing)
        manualPin.setItemWidth(pinWidth)
        manualPin.setItemHeight(pinHeight)
        // Forces the PIN view to redraw with the new sizes.
        manualPin.invalidate()

        manualPin.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Fires only when every cell is filled; a null or shorter text is ignored. A full
                // PIN goes through the same onCode path as a scanned QR code.
                if (s?.length == manualPin.itemCount) {
                    UIUtil.hideKeyboard(mContext, manualPin)

                    organizerViewModel.onCode(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // unused
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // unused
            }

        })
    }

    private fun observeStates() {
        // Existing observers are removed before observing again, so a repeat of onViewCreated does
        // not stack duplicate handlers on the same LiveData.
        organizerViewModel.codeState.removeObservers(this)
        organizerViewModel.codeState.observe(this, Observer { state ->
            when (state) {
                is Scan -> showScan(state)
                is ValidCode -> showScanSuccess(state)
                is InvalidCode -> showScanError(state)
                is DuplicateCode -> showDuplicateError(state)
                is DeletedCode -> showDeletedCodeError(state)
            }
        })

        organizerViewModel.scannedState.removeObservers(this)
        organizerViewModel.scannedState.observe(this, Observer { state ->
            capturedValueTextView.text = state
        })

        organizerViewModel.navigation.removeObservers(this)
        organizerViewModel.navigation.observe(this, Observer { event ->
            when (event) {
                // ManualRegistration is the only navigation event handled; any other value does
                // nothing here.
                NavEvent.ManualRegistration -> {
                    DFBLibApiClient.getInstance().openFragment(NaviItemType.SPECTATORS_MANUAL_REGISTRATION)
                }
            }
        })
    }

    /**
     * Returns the screen to its idle state: default frame, a fresh scanner callback, an empty PIN,
     * and focus moved off the PIN to the parent layout.
     */
    private fun showScan(state: Scan) {
        eventTextView.text = state.event.name
        fullDateTextView.text = eventFullDate(state.event)
        frameImageView.setImageResource(R.drawable.qr_code_frame_default)
        // The scanner reports its next result to onCode, and the view model then publishes a new
        // code state.
        qrScanner.next { organizerViewModel.onCode(it) }
        manualPin.text?.clear()
        manualPin.clearFocus()
        parentLayout.requestFocus()
    }

    private fun showScanSuccess(state: ValidCode) {
        eventTextView.text = state.event.name
        fullDateTextView.text = eventFullDate(state.event)
        frameImageView.setImageResource(R.drawable.qr_code_frame_success)
        // The snackbar duration comes from the state's delay.
        Snackbar.make(rootCoordinator, R.string.corona_valid_code, state.delay)
            .setBackgroundTint(ContextCompat.getColor(mContext, R.color.corona_green))
            .show()
        // Vibrate phone
        vibrate()
    }

    /**
     * The three error handlers differ only in their message string; all use the failed frame and a
     * persimmon snackbar.
     */
    private fun showScanError(state: InvalidCode) {
        eventTextView.text = state.event.name
        fullDateTextView.text = eventFullDate(state.event)
        frameImageView.setImageResource(R.drawable.qr_code_frame_failed)
        Snackbar.make(rootCoordinator, R.string.corona_invalid_code, state.delay)
            .setBackgroundTint(ContextCompat.getColor(mContext, R.color.corona_persimmon))
            .show()
    }

    private fun showDuplicateError(state: DuplicateCode) {
        eventTextView.text = state.event.name
        fullDateTextView.text = eventFullDate(state.event)
        frameImageView.setImageResource(R.drawable.qr_code_frame_failed)
        Snackbar.make(rootCoordinator, R.string.corona_duplicate_code, state.delay)
            .setBackgroundTint(ContextCompat.getColor(mContext, R.color.corona_persimmon))
            .show()
    }

    private fun showDeletedCodeError(state: DeletedCode) {
        eventTextView.text = state.event.name
        fullDateTextView.text = eventFullDate(state.event)
        frameImageView.setImageResource(R.drawable.qr_code_frame_failed)
        Snackbar.make(rootCoordinator, R.string.corona_deleted_code, state.delay)
            .setBackgroundTint(ContextCompat.getColor(mContext, R.color.corona_persimmon))
            .show()
    }


    /**
     * Each Event subtype gets its date from its own source: a Spiel uses its match's fullDate
     * text, and a Termin is formatted with the locale pattern.
     */
    private fun eventFullDate(event: Event): String =
        when (event) {
            is Event.Spiel -> event.match.fullDate
            is Event.Termin -> event.appointment.localDateTime.format(fullDateTimeFormatter)
        }

    private fun vibrate() {
        val v = mContext.getSystemService(VIBRATOR_SERVICE) as Vibrator
        // From API 26 on, a 200 ms one-shot VibrationEffect at default amplitude is used; older
        // devices get the plain 200 ms call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(200)
        }
    }
}
