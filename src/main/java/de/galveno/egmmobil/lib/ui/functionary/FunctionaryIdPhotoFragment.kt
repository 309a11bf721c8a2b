/*
 * Supplies a container screen with its toolbar title and the AndroidX fragment that holds the
 * photo upload UI. The container calls the two overrides, and the bundle given to the factory
 * method or to getAndroidXFragment is set as arguments without being changed.
 */
package de.galveno.egmmobil.lib.ui.functionary

import android.os.Bundle
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.ui.base.AndroidXContainerFragment

class FunctionaryIdPhotoFragment : AndroidXContainerFragment() {


    override fun getToolbarTitleResource(): Int {
        return R.string.functionaryIdCardImageUploadTitle
    }

    /**
     * Get AndroidX Fragment containing the photo upload UI
     *
     * @return fragment
     */
    override fun getAndroidXFragment(args: Bundle?): FunctionaryIdPhotoUploadFragment {
        val fragment = FunctionaryIdPhotoUploadFragment()
        // The bundle is set as is, so a null args leaves the upload fragment without arguments.
        fragment.arguments = args
        return fragment
    }

    companion object {

        @JvmStatic
        fun newInstance(args: Bundle?): FunctionaryIdPhotoFragment {
            val fragment = FunctionaryIdPhotoFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
