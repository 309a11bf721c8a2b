/*
 * Uploads pending registrations on a one-minute loop while running: start launches a background
 * coroutine that calls uploadRegistrations and keeps the outcome of the latest pass. stop reads
 * that outcome and, after a failed or unfinished pass, enqueues a one-time UploadWorker that needs
 * a connected network, then cancels the loop.
 */
package de.galveno.egmmobil.lib.corona.data.work

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RegistrationSender(private val context: Context, private val registrationUploader: RegistrationUploader){

    private var job : Job? = null
    /**
     * It is set on the IO thread and read by stop on its caller's thread. It starts false.
     */
    private var lastTrySuccess = AtomicBoolean(false)

    fun start(){
        job = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                val success = registrationUploader.uploadRegistrations()
                lastTrySuccess.set(success)
                delay(60000)
            }
        }
    }

    fun stop(){
        if(lastTrySuccess.get() == false)
            scheduleSync()
        job?.cancel()
    }
    private fun scheduleSync() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // If the worker asks for a retry, WorkManager waits 10 s, then 20 s, then 30 s, and so on.
        val workRequest = OneTimeWorkRequest.Builder(UploadWorker::class.java)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
            .build()

        WorkManager.getInstance(context).enqueue(workRequest)
    }

}
