package de.galveno.egmmobil.lib.ui.functionary

import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import de.galveno.egmmobil.lib.DFBLibApiClient
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory
import de.galveno.egmmobil.lib.model.NaviItemType
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver
import de.galveno.egmmobil.lib.network.ServiceManager
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment
import de.galveno.egmmobil.lib.util.Constants
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder
import de.galveno.egmmobil.lib.vo.FunctionaryIdCardVo
import de.galveno.egmmobil.lib.vo.FunctionaryVo
import java.util.Observable
import java.util.Observer

class FunctionaryIdFragment : DFBLibFragment(), Observer {

    private var preselectedCardIndex: Int? = null
    private var isCardInLandscapeMode = false
    private var baseCameraDistance: Float? = null
    private var mProgressSpinner: View? = null
    private var orientationChangeListener: OrientationChangeListener? = null

    /**
     * This is a custom getter, so every read builds a new receiver bound to the current context;
     * each backend request gets its own instance.
     */
    private val callback: ResultReceiver
        get() = object : DfbnetResultReceiver(mContext, this) {

            override fun onReceiveDfbnetResult(resultCode: Int, resultData: Bundle?) {
                when (resultCode) {
                    // Any other result code shows the no-IDs error, and its button leaves the
                    // screen via the nav drawer.
                    Constants.RESULT_OK -> refreshData()
                    else -> {
                        val builder = DFBAlertDialogBuilder(this@FunctionaryIdFragment.mContext)
                        builder.setNeutralButton { _, _ -> FunctionaryUtils.openNavDrawer() }
                        builder.showError(R.string.functionaryIdCardErrorFunctionaryDontHaveAnyIDs)
                    }
                }
            }

            // Closing the dialog still reloads whatever card data is stored locally.
            override fun onDialogClose(resultCode: Int, resultData: Bundle?) {
                refreshData()
            }
        }


    override fun getConfig(): DFBLibLayoutConfig = DFBLibLayoutConfig(R.layout.functionary_id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // preselect Index of DigitalPass to be shown on select
        val args = arguments
        if (args != null) {
            // -1 marks "no preselection". Negative values leave preselectedCardIndex null, so
            // several cards open the picker. A non-negative value must be below
            // digitalPasses.size, because it is used directly as a list index.
            val preselectedCardIndex: Int = args.getInt("functionaryCardPreselectIndex", -1)
            if (preselectedCardIndex >= 0) {
                this.preselectedCardIndex = preselectedCardIndex
            }
        }

        // Disable Option Menu
        setHasOptionsMenu(false)

        // init Orientation Change Listener
        orientationChangeListener = OrientationChangeListener(mContext, object : OnRotationChangeListener {
            override fun onRotationChange(rotation: Int) {
                rotateCard(rotation)
            }
        })

        // Set Localized Title for this screen
        setToolbarTitle(R.string.functionaryIdCardLabel)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the base layout setup throws, go to the landing page and return no view; the card UI
        // is never built.
        try {
            super.onCreateView(inflater, container, savedInstanceState)
        } catch (e: Exception) {
            FunctionaryUtils.openNavDrawer(NaviItemType.LANDING_PAGE)
            return null
        }

        // Init Spinner ProgressView
        mProgressSpinner = findView(R.id.progress_webview)

        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mProgressSpinner = view.findViewById(R.id.progress_webview)
    }

    override fun onStart() {
        super.onStart()
        // The listener is enabled in onStart and disabled in onStop, so rotation is tracked only
        // while the screen is visible.
        if (orientationChangeListener != null) {
            orientationChangeListener!!.enable()
        }
    }

    override fun onResume() {
        super.onResume()

        // Card data is shown once the backend responds, see callback
        requestFunctionaryCardDataFromBackend()
    }

    override fun onStop() {
        if (orientationChangeListener != null) {
            orientationChangeListener!!.disable()
        }
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
    }

    fun handleBackPressed(): Boolean {
        // back press is not handled here
        return false
    }

    override fun update(observable: Observable?, arg: Any?) {
        // A change notification reloads the stored data without a new backend request.
        refreshData()
    }

    /**
     * Request Backend to sync FunctionaryCard
     */
    fun requestFunctionaryCardDataFromBackend() {
        // Hide any content via UI
        findView(R.id.functionaryCardView).setVisibility(View.GONE)
        // Both views stay hidden until refreshData decides which one to show.
        findView(R.id.errorView).setVisibility(View.GONE)

        // trigger load
        setProgress(true)
        val manager = ServiceManager.getInstance(mContext)
        manager.retrieveFunctionaryIdCard(callback)
    }

    internal fun refreshData() {
        // load Data, if present, show data
        val functionaryVo = PersistenceFacadeFactory.getInstance(mContext).loadFunctionaryIdCard()

        setProgress(false)

        if (functionaryVo != null) {
            findView(R.id.errorView).setVisibility(View.GONE)

            if (functionaryVo.digitalPasses.isEmpty()) {
                // backend has no data for this user
                val builder = DFBAlertDialogBuilder(mContext)
                builder.setNeutralButton { _, _ -> FunctionaryUtils.openNavDrawer() }
                // fall through to the error view if no dialog was returned
                if (builder.showError(R.string.functionaryIdCardErrorFunctionaryDontHaveAnyIDs) != null) return

            } else if (functionaryVo.digitalPasses.size == 1) {
                // single card to be shown
                checkPhotoEnabled(functionaryVo)
                return
            } else {
                // multiple cards to be shown (i.e. multiple association data sets) -> select card
                // Show picker dialog, if there is no preselected card defined
                if (preselectedCardIndex != null) {
                    checkPhotoEnabled(functionaryVo, preselectedCardIndex!!)
                    // The preselection is used once. A later refresh, such as the next onResume,
                    // shows the picker again.
                    preselectedCardIndex = null  // cleanup
                } else {
                    showCardPickerDialog(functionaryVo)
                }
                return
            }

        }

        // Show ErrorView, if ID Card data not yet available
        findView(R.id.errorView).setVisibility(View.VISIBLE)
        val err = findView(R.id.errorDesc) as TextView
        err.setText(R.string.refereeIdCardErrNoData)
    }


    /**
     * Show dialog to choose from list of available DigitalPasses (i.e. licenses)
     */
    private fun showCardPickerDialog(functionaryVo: FunctionaryVo) {
        val builder = DFBAlertDialogBuilder(mContext)
        builder.setTitle(R.string.functionaryIdCardPickAssociationTitle)
                .setAdapter(FunctionaryUtils.getCardChooserListAdapter(mContext, resources, functionaryVo)) { dialog, which ->
                    // If photo is not set and mandatory, show photo upload fragment instead
                    checkPhotoEnabled(functionaryVo, which)
                    // dismiss choose dialog
                    builder.dismiss()
                }
                .setNegativeButton(R.string.buttonCancel) { dialog, which -> FunctionaryUtils.openNavDrawer() }
        builder.show()
    }


    /**
     * If photo is mandatory and not set, show upload dialog.
     * Otherwise, show functionary card data
     */
    private fun checkPhotoEnabled(vo: FunctionaryVo, cardToBeShownIndex: Int = 0) {
        // This index comes from the preselection, the picker position, or 0. The entry must be a
        // FunctionaryIdCardVo, or the cast throws.
        val license = vo.digitalPasses[cardToBeShownIndex] as FunctionaryIdCardVo
        // A photo counts as missing when it is null or empty. The index is passed to the upload
        // screen under the same key that onCreate reads.
        if (license.photoEnabled && vo.photo.isNullOrEmpty()) {
            // If photo is not set and mandatory, show photo upload fragment instead
            showPhotoUpload(cardToBeShownIndex)
        } else {
            setCardData(vo, cardToBeShownIndex)
        }
    }

    /**
     * Sets all fields in the front and back view of the functionary id card and makes it visible
     */
    private fun setCardData(vo: FunctionaryVo, cardToBeShownIndex: Int) {
        val functionaryVo = vo.digitalPasses[cardToBeShownIndex] as FunctionaryIdCardVo

        // Get card view and set properties
        val functionaryCardView = findView(R.id.functionaryCardView)
        functionaryCardView.setVisibility(View.VISIBLE)
        // For the 3D flip, the camera distance is scaled by 1.5 × density. For example, density 2
        // multiplies it by 3, so the rotating card is not cut off or distorted.
        val scale = resources.displayMetrics.density
        val baseDistance = baseCameraDistance ?: functionaryCardView.cameraDistance.also { baseCameraDistance = it }
        functionaryCardView.cameraDistance = baseDistance * (scale + scale / 2)
        functionaryCardView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(cardView: View) {
                flipCard(cardView)
            }
        })

        // FRONT VIEW

        // Make card front view visible
        findView(R.id.frontViewConstraintLayout).setVisibility(View.VISIBLE)

        // Set name in head area of card front
        val nameTextView = findView(R.id.nameTextView) as TextView
        nameTextView.setText(FunctionaryUtils.getFullNameFromFunctionaryData(vo))

        // Set additional functionary data in head area of card front
        val additionalInfoTextView = findView(R.id.additionalInfoTextView) as TextView
        additionalInfoTextView.setText(FunctionaryUtils.getAdditionalInfoText(functionaryVo, vo.birthdateGerman))

        // Set free text in body area of card front
        val frontTextView = findView(R.id.frontTextView) as TextView
        frontTextView.setText(functionaryVo.frontText)

        // Get functionary logo from card data (may be NULL)
        val functionaryLogo = functionaryVo.tenantLogoBitmap
        if (functionaryLogo != null) {
            // When there is no logo, INVISIBLE rather than GONE keeps the space, so the card
            // layout does not shift.
            findView(R.id.logoImageView).setVisibility(View.VISIBLE)

            val logoImageView = findView(R.id.logoImageView) as ImageView
            logoImageView.setImageBitmap(functionaryLogo)
        } else {
            findView(R.id.logoImageView).setVisibility(View.INVISIBLE)
        }

        // Get functionary photo (may be NULL)
        if (vo.photoBitmap != null) {
            findView(R.id.photoImageView).setVisibility(View.VISIBLE)
            val photoImageView = findView(R.id.photoImageView) as ImageView
            photoImageView.setImageBitmap(vo.photoBitmap)
        } else {
            findView(R.id.photoImageView).setVisibility(View.INVISIBLE)
        }

        // BACK VIEW
        // hide back view until the card is flipped
        findView(R.id.backViewConstraintLayout).setVisibility(View.GONE)

        // set free text field in body area of card back
        val backTextView = findView(R.id.backTextView) as TextView
        backTextView.setText(functionaryVo.backText)

        // set address text in footer area of card back (including association and city)
        val addressTextView = findView(R.id.addressTextView) as TextView
        addressTextView.setText(FunctionaryUtils.getAddressFromCardData(functionaryVo))
    }


    private fun flipCard(cardView: View) {
        // The flip animation has to match the card's current orientation, or it runs around the
        // wrong axis.
        if (isCardInLandscapeMode) {
            val frontCardView = findView(R.id.frontViewConstraintLayout)
            val backCardView = findView(R.id.backViewConstraintLayout)
            FunctionaryAnimationUtils.flipCardInLandscapeMode(cardView, frontCardView, backCardView)
        } else {
            val frontCardView = findView(R.id.frontViewConstraintLayout)
            val backCardView = findView(R.id.backViewConstraintLayout)
            FunctionaryAnimationUtils.flipCardInPortraitMode(cardView, frontCardView, backCardView)
        }
    }

    private fun rotateCard(rotation: Int) {
        val cardContainer = findView(R.id.functionaryCardView)

        // 2 and 4 rotate to landscape, 1 and 3 back to portrait
        when (rotation) {
            // The flag stops the animation from repeating when the rotation stays in the same
            // group. Values other than 1–4 are ignored.
            2, 4 -> {
                if (!isCardInLandscapeMode) {
                    isCardInLandscapeMode = true
                    FunctionaryAnimationUtils.rotateCardToLandscapeMode(cardContainer, rotation)
                }
            }
            1, 3 -> {
                if (isCardInLandscapeMode) {
                    isCardInLandscapeMode = false
                    FunctionaryAnimationUtils.rotateCardToPortraitMode(cardContainer)
                }
            }
        }
    }

    /**
     * Open fragment for uploading a photo to be printed on the card
     */
    private fun showPhotoUpload(cardToBeShownIndex: Int) {
        DFBLibApiClient.getInstance().openFragment(
                NaviItemType.FUNCTIONARY_ID_PHOTO,
                Bundle().apply { putInt("functionaryCardPreselectIndex", cardToBeShownIndex) }
        )
    }

    private fun setProgress(visible: Boolean) {
        // This does nothing until the spinner view has been found, for example when onCreateView
        // returned early.
        if (mProgressSpinner == null) return

        if (visible) {
            mProgressSpinner?.setVisibility(View.VISIBLE)
        } else if (mProgressSpinner!!.visibility == View.VISIBLE) {
            mProgressSpinner?.setVisibility(View.GONE)
        }
    }

    private fun findView(viewId: Int) = mRootView.findViewById<View>(viewId)

    companion object {

        @JvmStatic
        fun newInstance(page: NaviItemType?, args: Bundle?): FunctionaryIdFragment {
            val fragment = FunctionaryIdFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
