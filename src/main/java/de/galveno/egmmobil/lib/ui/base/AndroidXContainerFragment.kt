package de.galveno.egmmobil.lib.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import de.galveno.egmmobil.lib.DFBLibApiClient
import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.model.NaviItemType
import de.galveno.egmmobil.lib.ui.helper.DFBLibFragment

/**
 * Hosts a fragment supplied by the subclass inside the layout from getConfig. Subclasses provide
 * the toolbar title and the hosted fragment.
 */
abstract class AndroidXContainerFragment : DFBLibFragment() {

    /**
     * the title resource of this fragment that will be used for our ToolBar
     */
    @StringRes
    abstract fun getToolbarTitleResource(): Int

    abstract fun getAndroidXFragment(args: Bundle?): Fragment

    override fun getConfig(): DFBLibLayoutConfig {
        return DFBLibLayoutConfig(
            R.layout.android_x_container_fragment
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // no menu will appear on upper right side of our toolbar
        setHasOptionsMenu(false)
        setToolbarTitle(this.getToolbarTitleResource())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            // If the base view setup throws, the app falls back to the landing page with the
            // drawer open, and this fragment shows no view.
            super.onCreateView(inflater, container, savedInstanceState)
        } catch (e: Exception) {
            val client = DFBLibApiClient.getInstance()
            client.openFragment(NaviItemType.LANDING_PAGE)
            client.openDrawer()
            return null
        }

        // Uses the activity's fragment manager, so mContext must be an AppCompatActivity.
        val transaction = (mContext as AppCompatActivity).supportFragmentManager
            .beginTransaction()
        // This fragment's arguments are passed on unchanged and may be null.
        val androidXFragment = getAndroidXFragment(arguments)

        transaction.replace(R.id.containerFrameLayout, androidXFragment)
        // commit() only schedules the replace, so the hosted fragment is attached later.
        transaction.commit()

        return mRootView
    }

    /**
     * will be called when a Back-Press occurred
     *
     * override and return `true` if you handle the Back-Press in your implementation
     */
    open fun handleBackPressed(): Boolean = false


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
