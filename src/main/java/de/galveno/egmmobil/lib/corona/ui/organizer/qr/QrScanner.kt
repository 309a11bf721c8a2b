/*
 * Camera QR scanner contract: start, one result per next, stop.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.qr

import android.view.SurfaceHolder

internal interface QrScanner {
    fun start(surfaceHolder: SurfaceHolder)

    fun stop()

    fun next(callback: (String) -> Unit)
}
