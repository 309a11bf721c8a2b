/*
 * Shows a list of clubs that the user can tick and save, and updates the screen from whatever
 * states AvvViewModel publishes. In onViewCreated, the agreement text gets its link and bold
 * spans, and the adapter's check callback and the save button are wired to the view model.
 * Observers on avvState and saveState are attached before clubs are requested. Each avvState value
 * first hides the loading overlay, then shows the error, empty or list views, a confirmation
 * dialog or a success snackbar. saveState alone controls whether the save button is enabled.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.avv

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textview.MaterialTextView

import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.toPx
import de.galveno.egmmobil.lib.corona.domain.entity.Club
import de.galveno.egmmobil.lib.corona.ui.common.CoronaFragment
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder

import org.koin.android.ext.android.getKoinScope

class AvvFragment : CoronaFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): AvvFragment {
            return AvvFragment()
        }
    }

    /**
     * Created with the fragment rather than the view, so the same adapter and its list are reused
     * if the view is rebuilt.
     */
    private val adapter = ClubsAdapter()

    /**
     * Resolved from the Koin scope on first access, which happens in onViewCreated.
     */
    private val avvViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<AvvViewModel>()
    }

    override fun getConfig(): DFBLibFragment.DFBLibLayoutConfig {
        return DFBLibLayoutConfig(R.layout.fragment_avv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.corona_avv_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAgreementText()

        // The value from toPx is truncated by toInt, because lineHeight takes whole pixels.
        requireView().findViewById<MaterialTextView>(R.id.agreementTextView).lineHeight = 24.toPx.toInt()
        requireView().findViewById<MaterialTextView>(R.id.avvTitleTextView).lineHeight = 20.toPx.toInt()

        // Each checkbox change goes to the view model, which decides the new state.
        adapter.onItemChecked = { club, isChecked ->
            avvViewModel.onClubSelected(club, isChecked)
        }

        requireView().findViewById<RecyclerView>(R.id.clubsRecyclerView).adapter = adapter

        requireView().findViewById<MaterialButton>(R.id.saveButton).setOnClickListener {
            avvViewModel.onSave()
        }

        // Removing earlier observers first keeps a second onViewCreated from adding duplicate
        // handlers on the same owner.
        avvViewModel.avvState.removeObservers(this)
        avvViewModel.avvState.observe(this, Observer { state ->
            hideLoading()
            when (state) {
                is AvvState.Loading -> showLoading()
                is AvvState.Error -> showError()
                is AvvState.NoClubs -> showNoClubs()
                is AvvState.Clubs -> showClubs(state.clubs)
                is AvvState.Confirmation -> showConfirmation()
                is AvvState.Success -> if (state.showNotification) showSuccess()
                is AvvState.Idle -> {
                }
                else -> {
                }
            }
        })

        avvViewModel.saveState.removeObservers(this)
        // Only this observer changes the save button's enabled state; the visibility methods below
        // show or hide the button but never enable it.
        avvViewModel.saveState.observe(this, Observer { enabled ->
            requireView().findViewById<MaterialButton>(R.id.saveButton).isEnabled = enabled
        })

        // Called last so that the states it produces reach handlers that are already attached.
        avvViewModel.onClubsRequested()
    }

    private fun setupAgreementText() {
        val text = getString(R.string.corona_avv_agreement_text)
        val link = getString(R.string.corona_avv_order_processing_link)
        val bold = getString(R.string.corona_avv_agreement_bold)

        val spannable = SpannableString(text)

        // The match ignores case. For example, with the text "Read the agreement" and the link
        // "agreement", the start is 9 and the end is 18. If the link text is missing, no span is
        // added and the text stays plain.
        val clickableStart = text.indexOf(link, 0, true)
        if (clickableStart != -1) {
            val clickableEnd = clickableStart + link.length
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(textView: View) {
                    val targetIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/downloads/order-processing-agreement.pdf"))
                    try {
                        // If no app can open the link, an error dialog is shown instead of a
                        // crash.
                        startActivity(targetIntent)
                    } catch (e: ActivityNotFoundException) {
                        DFBAlertDialogBuilder(mContext)
                            .showError(R.string.errorNoBrowserInstalled)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Removes the underline a ClickableSpan would normally draw, while keeping its
                    // other link styling.
                    ds.isUnderlineText = false
                }
            }, clickableStart, clickableEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        val boldStart = text.indexOf(bold, 0, true)
        if (boldStart != -1) {
            val boldEnd = boldStart + bold.length
            spannable.setSpan(StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        requireView().findViewById<MaterialTextView>(R.id.agreementTextView).text = spannable
        // Without LinkMovementMethod the ClickableSpan would never receive taps, and the
        // transparent highlight hides the tap flash.
        requireView().findViewById<MaterialTextView>(R.id.agreementTextView).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<MaterialTextView>(R.id.agreementTextView).highlightColor = Color.TRANSPARENT
    }

    private fun showError() {
        // Keeps the working text and the save button visible next to the error message, and hides
        // the empty message and the list.
        show(
            requireView().findViewById<TextView>(R.id.errorTextView),
            requireView().findViewById<TextView>(R.id.workingTextView),
            requireView().findViewById<MaterialButton>(R.id.saveButton)
        )
        hide(
            requireView().findViewById<TextView>(R.id.noClubsTextView),
            requireView().findViewById<RecyclerView>(R.id.clubsRecyclerView)
        )
    }

    private fun showNoClubs() {
        // With no clubs, only the empty message stays visible, and saving is hidden as well.
        show(
            requireView().findViewById<TextView>(R.id.noClubsTextView)
        )
        hide(
            requireView().findViewById<TextView>(R.id.errorTextView),
            requireView().findViewById<TextView>(R.id.workingTextView),
            requireView().findViewById<MaterialButton>(R.id.saveButton),
            requireView().findViewById<RecyclerView>(R.id.clubsRecyclerView)
        )
    }

    private fun showClubs(clubs: List<Club>) {
        // Leaves the save button's visibility unchanged; setting clubList hands the new list to
        // the adapter.
        hide(
            requireView().findViewById<TextView>(R.id.errorTextView),
            requireView().findViewById<TextView>(R.id.workingTextView),
            requireView().findViewById<TextView>(R.id.noClubsTextView)
        )
        show(
            requireView().findViewById<RecyclerView>(R.id.clubsRecyclerView)
        )

        adapter.clubList = clubs
    }

    private fun showSuccess() {
        // The snackbar stays until the user taps OK, whose empty action only dismisses it;
        // maxLines 5 keeps a long message from being cut short.
        Snackbar
            .make(requireView().findViewById<CoordinatorLayout>(R.id.rootCoordinator), R.string.corona_avv_success, Snackbar.LENGTH_INDEFINITE)
            .setAction(android.R.string.ok) { }
            .setBackgroundTint(ContextCompat.getColor(mContext, R.color.corona_green))
            .apply {
                view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.maxLines = 5
            }
            .show()
    }

    private fun showConfirmation() {
        // Cancel only closes the dialog; confirming forwards the cancellation to the view model,
        // which publishes the next state.
        AlertDialog
            .Builder(requireView().findViewById<CoordinatorLayout>(R.id.rootCoordinator).context)
            .setMessage(R.string.corona_avv_confirmation_text)
            .setNegativeButton(R.string.corona_avv_cancel) { _, _ -> }
            .setPositiveButton(R.string.corona_avv_confirm) { _, _ -> avvViewModel.onAvvCancellationConfirmed() }
            .show()
    }

    /**
     * Hold the most recent fade animations; each show or hide call replaces them.
     */
    var inAnimation: AlphaAnimation? = null
    var outAnimation: AlphaAnimation? = null

    private fun showLoading() {
        val animDuration = 200L

        // Fades the overlay in over 200 ms.
        inAnimation = AlphaAnimation(0.0f, 1.0f).apply {
            duration = animDuration
        }
        requireView().findViewById<FrameLayout>(R.id.progressBarHolder).animation = inAnimation
        requireView().findViewById<FrameLayout>(R.id.progressBarHolder).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        val animDuration = 200L

        // Fades the overlay out over 200 ms.
        outAnimation = AlphaAnimation(1.0f, 0.0f).apply {
            duration = animDuration
        }
        requireView().findViewById<FrameLayout>(R.id.progressBarHolder).animation = outAnimation
        requireView().findViewById<FrameLayout>(R.id.progressBarHolder).visibility = View.GONE
    }
}
