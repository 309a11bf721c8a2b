/*
 * On each broadcast that finds the device online, enqueues a one-time WorkManager request that
 * runs LivetickerEventQueueJob; broadcasts received while offline are ignored.
 */
package de.galveno.egmmobil.lib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import de.galveno.egmmobil.lib.network.services.LivetickerEventQueueJob;
import de.galveno.egmmobil.lib.util.Util;

public class NetworkChangeReceiverLivetickerQueue  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (Util.isOnline(context)) {
            // A new request is built for every online broadcast, so several broadcasts in a row
            // enqueue several runs of the job.
            OneTimeWorkRequest queueWork = new OneTimeWorkRequest.Builder(LivetickerEventQueueJob.class).build();
            WorkManager workManager = WorkManager.getInstance();
            workManager.enqueue(queueWork);
        }
    }

}
