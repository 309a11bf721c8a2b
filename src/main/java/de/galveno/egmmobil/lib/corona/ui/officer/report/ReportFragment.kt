/*
 * Shows the report screen for the selected events. It watches two LiveData streams from the
 * injected ReportViewModel. One gives the selected events for the header. The other gives
 * ReportState values, which drive the report list, the loading overlay, the error snackbars and
 * the opening of a finished PDF. A tap on the generate button asks the view model for a report,
 * and the Report state that follows hides the overlay and hands the file to an external viewer.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView
import de.galveno.egmmobil.lib.DFBLibApiClient
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.domain.entity.Event
import de.galveno.egmmobil.lib.corona.toPx
import de.galveno.egmmobil.lib.corona.ui.common.CoronaFragment
import de.galveno.egmmobil.lib.model.NaviItemType
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment
import org.koin.android.ext.android.inject
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

class ReportFragment : CoronaFragment() {

    companion object {

        @JvmStatic
        fun newInstance(): ReportFragment {
            return ReportFragment()
        }

    }

    /**
     * Fade animations for the progress overlay. Each showLoading or hideLoading call replaces them
     * with a new 200 ms AlphaAnimation.
     */
    var inAnimation: AlphaAnimation? = null
    var outAnimation: AlphaAnimation? = null

    /**
     * Built once per fragment instance from the default locale at that moment.
     * getBestDateTimePattern reorders the skeleton for that locale, so the printed order can
     * differ from the literal pattern. Used when several events are selected.
     */
    private val dateTimeFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern(
            DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                "EEEE, dd.MM.yyyy"
            )
        )

    /**
     * The same skeleton plus hours and minutes, used when exactly one event is selected.
     */
    private val fullDateTimeFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern(
            DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                "EEEE, dd.MM.yyyy, HH:mm"
            )
        )

    /**
     * Koin's inject() resolves this lazily, so the view model is first fetched in onViewCreated.
     */
    private val reportViewModel: ReportViewModel by inject()
    /**
     * One adapter for the fragment's lifetime; each ReportLog state replaces its reportList.
     */
    private val reportAdapter = ReportAdapter()


    override fun getConfig(): DFBLibFragment.DFBLibLayoutConfig? {
        return DFBLibLayoutConfig(R.layout.fragment_report)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(R.string.corona_evaluate_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialTextView>(R.id.legalTextView).lineHeight = 24.toPx.toInt()

        requireView().findViewById<RecyclerView>(R.id.reportsRecyclerView).adapter = reportAdapter

        // The fragment itself, not the view lifecycle, owns these observers, so they outlive a
        // recreated view. Removing them first keeps exactly one observer when onViewCreated runs
        // again.
        reportViewModel.getSelectedEventsState().removeObservers(this)
        // Expects a non-empty list, because first() throws on an empty one. A null value leaves
        // the header unchanged.
        reportViewModel.getSelectedEventsState().observe(this, Observer { eventList ->
            eventList?.let { eventList ->
                requireView().findViewById<TextView>(R.id.matchTextView).text = eventList.first().name

                // For example, three selected events show the first name and a plural "and more"
                // text with the quantity 2.
                if (eventList.size > 1) {
                    requireView().findViewById<TextView>(R.id.moreTextView).apply {
                        visibility = View.VISIBLE
                        text = mContext.resources.getQuantityString(
                            R.plurals.and_more,
                            eventList.size - 1,
                            eventList.size - 1
                        )
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.moreTextView).visibility = View.GONE
                }

                // Several events show only the first event's date; a single event also shows its
                // time.
                requireView().findViewById<MaterialTextView>(R.id.fullDateTextView).text =
                    if (eventList.size > 1) eventDate(eventList.first()) else eventFullDate(eventList.first())
            }
        })

        reportViewModel.getReportState().removeObservers(this)
        // Errors only show a snackbar, a ReportLog fills the list, and Loading and Report toggle
        // the overlay.
        reportViewModel.getReportState().observe(this, Observer { reportState ->
            when (reportState) {
                is ReportLogError -> {
                    // A failure to load the earlier reports does not touch the loading overlay,
                    // unlike ReportError below.
                    Snackbar
                        .make(
                            requireView().findViewById<CoordinatorLayout>(R.id.rootCoordinator),
                            R.string.corona_report_log_error,
                            Snackbar.LENGTH_SHORT
                        )
                        .setBackgroundTint(
                            ContextCompat.getColor(
                                mContext,
                                R.color.corona_persimmon
                            )
                        ).show()
                }
                is ReportLog -> {
                    reportAdapter.reportList = reportState.reports
                }
                is ReportError -> {
                    // Hidden before the snackbar so the button is usable again after a failed
                    // generation.
                    hideLoading()
                    Snackbar
                        .make(
                            requireView().findViewById<CoordinatorLayout>(R.id.rootCoordinator),
                            R.string.corona_report_error,
                            Snackbar.LENGTH_SHORT
                        )
                        .setBackgroundTint(ContextCompat.getColor(mContext, R.color.corona_persimmon))
                        .show()
                }
                is Report -> {
                    hideLoading()
                    openReport(reportState)
                }
                is ReportLoading -> {
                    showLoading()
                }
            }
        })

        // The result arrives through the getReportState observer above, not as a return value.
        requireView().findViewById<MaterialButton>(R.id.generateReportButton).setOnClickListener {
            reportViewModel.onReportRequested()
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the PDF viewer marks this screen as current
        // again.
        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.SPECTATORS_EVALUATION_REPORT)
    }

    override fun onDestroy() {
        // Tells the view model the screen was left before the fragment's own teardown runs.
        reportViewModel.onReportLeft()
        super.onDestroy()
    }

    /**
     * Shares the generated file as a content URI, because a plain file path cannot be handed to
     * another app. The authority must match a FileProvider declared for this package.
     * getUriForFile throws IllegalArgumentException if the file lies outside that provider's
     * configured paths.
     */
    private fun openReport(reportState: Report) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(
                FileProvider.getUriForFile(
                    mContext,
                    "${mContext.applicationContext.packageName}.fileprovider",
                    reportState.file
                ), "application/pdf"
            )
            // Without these flags the receiving viewer has no permission to read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(ReportFragment::class.java.simpleName, e.message ?: "", e)
            Toast.makeText(mContext, "No PDF viewer found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showLoading() {
        // Disabled while loading so a second report request cannot be started during generation;
        // hideLoading enables it again.
        requireView().findViewById<MaterialButton>(R.id.generateReportButton).isEnabled = false
        inAnimation = AlphaAnimation(0f, 1f).apply {
            duration = 200
        }
        requireView().findViewById<FrameLayout>(R.id.progressBarHolder).animation = this.inAnimation
        requireView().findViewById<FrameLayout>(R.id.progressBarHolder).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        outAnimation = AlphaAnimation(1f, 0f).apply {
            duration = 200
        }
        requireView().findViewById<FrameLayout>(R.id.progressBarHolder).animation = this.outAnimation
        requireView().findViewById<FrameLayout>(R.id.progressBarHolder).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.generateReportButton).isEnabled = true
    }

    /**
     * Spiel events use the match's preformatted day and date strings, while Termin events format
     * their LocalDateTime with the locale-based pattern.
     */
    private fun eventDate(event: Event) = when (event) {
        is Event.Spiel -> "${event.match.day}, ${event.match.date}"
        is Event.Termin -> event.appointment.localDateTime.format(dateTimeFormatter)
    }

    /**
     * Same split as eventDate, with the time appended.
     */
    private fun eventFullDate(event: Event) = when (event) {
        is Event.Spiel -> "${event.match.day}, ${event.match.date}, ${event.match.time}"
        is Event.Termin -> event.appointment.localDateTime.format(fullDateTimeFormatter)
    }

}
