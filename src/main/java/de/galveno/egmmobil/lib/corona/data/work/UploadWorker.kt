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

    override fun doWork(): Result {
        // A false result makes WorkManager run this work again later, so a failed upload is
        // retried rather than dropped.
        return if (codeUploader.uploadScannedCodes()) Result.success() else Result.retry()
    }
}
