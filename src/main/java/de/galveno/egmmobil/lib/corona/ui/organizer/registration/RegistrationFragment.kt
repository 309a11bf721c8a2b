/*
 * Collects a spectator's name, contact and address details in a form and passes them to
 * OrganizerViewModel for registration. Each text edit or checkbox change rereads every field and
 * sends the values to the view model, which answers through registrationState. The fragment
 * renders each state by toggling the register button, marking invalid fields, fading a progress
 * overlay in or out, or showing a snackbar. configurationState decides whether the street, place
 * and phone fields are shown. On success the screen pops itself once the snackbar is dismissed,
 * and on destroy it tells the view model the screen was left.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.registration

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import de.galveno.egmmobil.lib.DFBLibApiClient
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.domain.entity.Configuration
import de.galveno.egmmobil.lib.corona.getStringValue
import de.galveno.egmmobil.lib.corona.ui.common.CoronaFragment
import de.galveno.egmmobil.lib.corona.ui.organizer.OrganizerViewModel
import de.galveno.egmmobil.lib.model.NaviItemType
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment
import kotlinx.android.synthetic.main.fragment_registration.*
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil
import org.koin.android.ext.android.inject

class RegistrationFragment : CoronaFragment() {

    /**
     * Injected lazily through Koin; its two LiveData streams drive the button, field errors,
     * loading overlay and field visibility below.
     */
    private val organizerViewModel: OrganizerViewModel by inject()
    /**
     * Held in fields so the most recent fade animation stays referenced; showLoading and
     * hideLoading replace them on each call.
     */
    private var inAnimation: AlphaAnimation? = null
    private var outAnimation: AlphaAnimation? = null

    override fun getConfig(): DFBLibFragment.DFBLibLayoutConfig = DFBLibLayoutConfig(R.layout.fragment_registration)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.corona_registration_title)
        // Keeps this fragment object across configuration changes, while the view is still
        // rebuilt, so onViewCreated can run more than once on the same instance.
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each watcher clears its own field's error as soon as the user edits it, then rechecks
        // the whole form.
        lastNameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                lastNameLayout.error = null
                onMandatoryFieldUpdated()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        firstNameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                firstNameLayout.error = null
                onMandatoryFieldUpdated()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                emailLayout.error = null
                onMandatoryFieldUpdated()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        // Phone only triggers the recheck, because showInvalidFields never puts an error on
        // phoneLayout.
        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = onMandatoryFieldUpdated()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        postcodeEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                postcodeLayout.error = null
                onMandatoryFieldUpdated()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        placeEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                placeLayout.error = null
                onMandatoryFieldUpdated()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        streetEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                streetLayout.error = null
                onMandatoryFieldUpdated()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        // The data protection checkbox counts as mandatory input, so toggling it also rechecks the
        // form.
        dataProtectionCheckBox.setOnCheckedChangeListener { _, _ -> onMandatoryFieldUpdated() }

        // Reads all seven inputs at click time, including ones that configurationState may have
        // hidden.
        registerSpectatorButton.setOnClickListener {
            val lastName = lastNameEditText.getStringValue()
            val firstName = firstNameEditText.getStringValue()
            val postcode = postcodeEditText.getStringValue()
            val place = placeEditText.getStringValue()
            val street = streetEditText.getStringValue()
            val email = emailEditText.getStringValue()
            val phone = phoneEditText.getStringValue()

            // The result comes back asynchronously through registrationState as loading, invalid
            // fields, success or error.
            organizerViewModel.onSpectatorRegistration(lastName, firstName, postcode, place, street, email, phone)
        }

        // With retainInstance the same owner registers again after each view rebuild, so old
        // observers are removed first to avoid handling every state twice.
        organizerViewModel.registrationState.removeObservers(this)
        organizerViewModel.registrationState.observe(this, Observer<RegistrationState> {
            // RegistrationState is sealed, so this when lists the state types with no else branch.
            when (it) {
                is MandatoryFieldsFilled ->
                    registerSpectatorButton.isEnabled = it.value
                is InvalidFields ->
                    showInvalidFields(it)
                is RegistrationLoading ->
                    showLoading()
                is RegistrationSuccess -> {
                    hideLoading()
                    // Shown for a custom 1000 ms; the screen is left only after the snackbar
                    // disappears, whatever the dismiss event.
                    Snackbar.make(rootCoordinator, R.string.corona_registration_success, 1000)
                        .setBackgroundTint(ContextCompat.getColor(mContext, R.color.corona_green))
                        .addCallback(object : Snackbar.Callback() {
                            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                // Returns to the previous screen once the success message is gone.
                                fragmentManager?.popBackStack()
                            }
                        })
                        .show()
                }
                is RegistrationError -> {
                    hideLoading()
                    // The error snackbar stays for 2000 ms; hideLoading has already re-enabled the
                    // button, so the user can try again.
                    Snackbar.make(rootCoordinator, R.string.corona_registration_error, 2000)
                        .setBackgroundTint(ContextCompat.getColor(mContext, R.color.corona_persimmon))
                        .show()
                }
            }
        })

        organizerViewModel.configurationState.removeObservers(this)
        organizerViewModel.configurationState.observe(this, Observer<Configuration> {
            // GONE rather than INVISIBLE, so hidden fields take up no space in the layout.
            streetLayout.visibility = if (!it.isAddressHidden) View.VISIBLE else View.GONE
            placeLayout.visibility = if (!it.isCityHidden) View.VISIBLE else View.GONE
            phoneLayout.visibility = if (!it.isPhoneHidden) View.VISIBLE else View.GONE
        })
    }

    /**
     * Only sets errors on the four checked fields and never clears them; errors are cleared by the
     * text watchers when the user edits that field.
     */
    private fun showInvalidFields(invalidFields: InvalidFields) {
        if (!invalidFields.isLastNameValid.isValid) {
            lastNameLayout.error = invalidFields.isLastNameValid.reason
        }
        if (!invalidFields.isFirstNameValid.isValid) {
            firstNameLayout.error = invalidFields.isFirstNameValid.reason
        }
        if (!invalidFields.isEmailValid.isValid) {
            emailLayout.error = invalidFields.isEmailValid.reason
        }
        if (!invalidFields.isPostcodeValid.isValid) {
            postcodeLayout.error = invalidFields.isPostcodeValid.reason
        }
    }

    /**
     * Sends the checkbox state and the current value of every field; the view model answers with
     * MandatoryFieldsFilled, which enables or disables the register button.
     */
    private fun onMandatoryFieldUpdated() {
        val dataProtection = dataProtectionCheckBox.isChecked
        val lastName = lastNameEditText.getStringValue()
        val firstName = firstNameEditText.getStringValue()
        val email = emailEditText.getStringValue()
        val postcode = postcodeEditText.getStringValue()
        val place = placeEditText.getStringValue()
        val street = streetEditText.getStringValue()
        val phone = phoneEditText.getStringValue()

        organizerViewModel.onMandatoryFieldUpdated(dataProtection, lastName, firstName, email, postcode, place, street, phone)
    }

    private fun showLoading() {
        // Disabled first, so the button can't be pressed again while the request is running.
        registerSpectatorButton.isEnabled = false
        // Fades the overlay in from alpha 0 to 1 over 200 ms.
        inAnimation = AlphaAnimation(0f, 1f).apply {
            duration = 200
        }
        progressBarHolder.animation = inAnimation
        progressBarHolder.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        // Reverse fade from alpha 1 to 0 over 200 ms, after which the button is usable again.
        outAnimation = AlphaAnimation(1f, 0f).apply {
            duration = 200
        }
        progressBarHolder.animation = outAnimation
        progressBarHolder.visibility = View.GONE
        registerSpectatorButton.isEnabled = true
    }

    override fun onResume() {
        super.onResume()
        // Marks this screen as the current navigation item on every resume, including when the
        // user returns from another screen.
        DFBLibApiClient.getInstance().setCurrentFragmentCode(NaviItemType.SPECTATORS_MANUAL_REGISTRATION)
    }

    override fun onDestroy() {
        // Hides the keyboard and tells the view model the screen was left before the base class
        // tears the fragment down.
        UIUtil.hideKeyboard(activity)
        organizerViewModel.onRegistrationLeft()
        super.onDestroy()
    }

    /**
     * Factory that creates the fragment with no arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(): RegistrationFragment {
            return RegistrationFragment()
        }
    }
}
