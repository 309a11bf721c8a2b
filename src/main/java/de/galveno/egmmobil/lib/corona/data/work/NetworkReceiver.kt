/*
 * Starts a code upload whenever this receiver gets a broadcast while Util.isOnline reports the
 * device online. The upload runs on the IO dispatcher, so onReceive returns at once, and its
 * result is discarded.
 */
package de.galveno.egmmobil.lib.corona.data.work

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.galveno.egmmobil.lib.util.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class NetworkReceiver: BroadcastReceiver(), KoinComponent {

    private val codeUploader: CodeUploader by inject()

    override fun onReceive(context: Context, intent: Intent) {
        if (Util.isOnline(context)) {
            CoroutineScope(Dispatchers.IO).launch {
                codeUploader.uploadScannedCodes()
            }
        }
    }

}
