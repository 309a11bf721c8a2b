package de.galveno.egmmobil.lib.corona.data.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UploadWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams), KoinComponent {

    private val codeUploader: CodeUploader by inject()
    private val registrationUploader: RegistrationUploader by inject()

    override fun doWork(): Result {
        // CodeSender and RegistrationSender both schedule this work, so it sends both. A false
        // result makes WorkManager run this work again later, so a failed upload is retried
        // rather than dropped.
        val codesSent = codeUploader.uploadScannedCodes()
        val registrationsSent = registrationUploader.uploadRegistrations()
        return if (codesSent && registrationsSent) Result.success() else Result.retry()
    }
}
