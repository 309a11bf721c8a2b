/*
 * Lets the user pick, crop and upload a functionary ID photo. A button starts the image picker,
 * and its answer comes back through onActivityResult. From there the fragment either previews the
 * chosen image, Base64-encodes it and posts it through ServiceManager, or shows a toast. The
 * server's answer arrives later in the callback receiver, which hides the progress spinner and
 * shows a success or error dialog. Confirming success reopens the functionary ID screen with a
 * cleared back stack and passes on the card index from the arguments. The spinner reference set in
 * onViewCreated must exist before any progress change.
 */
package de.galveno.egmmobil.lib.ui.functionary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.github.dhaval2404.imagepicker.ImagePicker
import de.galveno.egmmobil.lib.DFBLibApiClient
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.model.NaviItemType
import de.galveno.egmmobil.lib.network.DfbnetResultReceiver
import de.galveno.egmmobil.lib.network.ServiceManager
import de.galveno.egmmobil.lib.util.Base64Helper
import de.galveno.egmmobil.lib.util.Constants
import de.galveno.egmmobil.lib.util.DFBAlertDialogBuilder
import java.io.FileNotFoundException
import java.io.IOException

class FunctionaryIdPhotoUploadFragment : Fragment() {
    private var preselectedCardIndex: Int? = null
    private var progressSpinner: View? = null

    /**
     * Each read of this property builds a new receiver bound to the current context, so it can
     * only be read while the fragment is attached, because requireContext throws otherwise.
     */
    val callback: ResultReceiver
        get() = object : DfbnetResultReceiver(requireContext(), null) {
            override fun onReceiveDfbnetResult(resultCode: Int, resultData: Bundle?) {
                // The spinner is hidden before the isAdded check, and a detached fragment shows no
                // dialog, since requireContext would fail there.
                setProgress(false)
                if (!isAdded) return

                when (resultCode) {
                    Constants.RESULT_OK -> {
                        showUploadSuccessDialog()
                    }
                    else -> {
                        DFBAlertDialogBuilder(requireContext()).show(
                            R.string.imageUploadErrorTitle,
                            R.string.imageUploadErrorMessage
                        )
                    }
                }
            }

            // Closing the receiver's dialog also hides the spinner.
            override fun onDialogClose(resultCode: Int, resultData: Bundle?) {
                setProgress(false)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments
        if (arguments != null) {
            // Bundle.getInt returns 0 when the key is absent, so the index is null only when the
            // fragment has no arguments at all.
            preselectedCardIndex = arguments.getInt("functionaryCardPreselectIndex")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.functionary_id_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This must be assigned before any setProgress call, because setProgress dereferences it
        // with !!.
        progressSpinner = view.findViewById(R.id.progress_webview)
        setProgress(false)

        val photoUploadButton: Button = view.findViewById(R.id.btnUpload)
        photoUploadButton.setOnClickListener { openPicker() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Dispatch goes by result code alone and ignores requestCode, so a cancelled pick ends in
        // the else branch.
        when (resultCode) {
            Activity.RESULT_OK -> uploadSelectedPhoto(data)
            ImagePicker.RESULT_ERROR -> Toast.makeText(requireContext(), ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            else -> showNoImageSelectedToast()
        }
    }

    private fun openPicker() {
        // The 3:4 crop matches the 375x500 maximum output size, since 375/500 = 3/4, so the result
        // keeps that aspect ratio.
        ImagePicker.with(this)
            .crop(3f, 4f)
            .compress(500)
            .maxResultSize(375, 500)
            .start()
    }

    private fun uploadSelectedPhoto(data: Intent?) {
        var imageHandled = false
        if (data != null) {
            val uri = data.data
            if (uri != null) {
                // The preview is set before the upload starts and stays even if the upload fails.
                val photoImageView = findView(R.id.photoImageView) as ImageView
                photoImageView.setImageURI(uri)

                try {
                    setProgress(true)
                    // A null stream hides the spinner and shows the no-image toast. An exception
                    // hides the spinner and shows the upload error dialog.
                    requireContext().contentResolver.openInputStream(uri)?.use {
                        // The whole stream is read into one Base64 string before posting, and the
                        // server's answer arrives later in callback.
                        ServiceManager.getInstance(requireContext()).postFunctionaryPhoto(callback, Base64Helper.getBase64FromInputStream(it))
                    } ?: run {
                        setProgress(false)
                        showNoImageSelectedToast()
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    setProgress(false)
                    DFBAlertDialogBuilder(requireContext()).show(
                        R.string.imageUploadErrorTitle,
                        R.string.imageUploadErrorMessage
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                    setProgress(false)
                    DFBAlertDialogBuilder(requireContext()).show(
                        R.string.imageUploadErrorTitle,
                        R.string.imageUploadErrorMessage
                    )
                }
                // This is set after every outcome, including errors and a null stream, so at most
                // one no-image toast appears.
                imageHandled = true
            }
        }

        if (!imageHandled) {
            showNoImageSelectedToast()
        }
    }

    private fun showUploadSuccessDialog() {
        DFBAlertDialogBuilder(requireContext())
            .setTitle(R.string.imageUploadSuccessTitle)
            .setMessage(R.string.imageUploadSuccessMessage)
            .setPositiveButton { _, _ -> DFBLibApiClient.getInstance().openFragmentAndClearBackstack(NaviItemType.FUNCTIONARY_ID, preselectedCardIndex?.let { bundleOf("functionaryCardPreselectIndex" to it) }) }
            .show()
    }

    private fun showNoImageSelectedToast() {
        Toast.makeText(requireContext(), getString(R.string.imageUploadErrorNoImageSelectedMessage), Toast.LENGTH_SHORT).show()
    }

    private fun setProgress(visible: Boolean) {
        if (visible) {
            progressSpinner!!.visibility = View.VISIBLE
        } else if (progressSpinner!!.visibility == View.VISIBLE) {
            progressSpinner!!.visibility = View.GONE
        }
    }

    /**
     * Returns null when the fragment has no view yet or any more.
     */
    private fun findView(viewId: Int)= view?.findViewById<View>(viewId)
}
