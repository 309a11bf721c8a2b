/*
 * Scans QR codes from the back camera into a SurfaceHolder and passes the decoded value to a
 * one-shot callback. Camera frames go to the barcode detector, and its processor hands the first
 * code found to whatever callback next() registered, then clears that callback. Callers start the
 * preview, call next() once for each code they want, and stop when done.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.qr

import android.content.Context
import android.view.SurfaceHolder
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

internal class QrCodeScanner(context: Context) : QrScanner {

    private val barcodeDetector =
            BarcodeDetector.Builder(context)
                    .setBarcodeFormats(Barcode.QR_CODE)
                    .build()

    private val cameraSource = CameraSource.Builder(context, barcodeDetector)
            .setFacing(CameraSource.CAMERA_FACING_BACK)
            .setRequestedPreviewSize(600, 600)
            .setAutoFocusEnabled(true)
            .build()

    private var callback: ((String) -> Unit)? = null

    init {
        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() = Unit

            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                // Copied to a local variable so the null check and the call use the same callback
                // even if next() replaces the field meanwhile.
                val currentCallback = callback
                if (currentCallback != null) {
                    // When one frame holds several codes, only the first entry is used.
                    if (detections.detectedItems.size() > 0) {
                        val barcode = detections.detectedItems.valueAt(0)

                        if (barcode != null) {
                            // Cleared before invoking, so later frames are ignored until next() is
                            // called again. For example, a code seen in ten consecutive frames
                            // fires only once.
                            callback = null
                            currentCallback(barcode.displayValue)
                        }
                    }
                }
            }

        })
    }

    override fun start(surfaceHolder: SurfaceHolder) {
        cameraSource.start(surfaceHolder)
    }

    override fun stop() = cameraSource.stop()

    /**
     * Arms a single delivery. Calling this again before a detection replaces the pending callback.
     */
    override fun next(callback: (String) -> Unit) {
        this.callback = callback
    }
}
