/*
 * WorkManager worker that uploads locally queued liveticker events one by one and brings the queue
 * in line with each server answer. It fails when offline, without a ticker token or with an empty
 * queue. Otherwise it posts every queued event, removes accepted ones and stores the server copy,
 * and marks rejected ones with an error text. A not-authorized or forbidden status deletes the
 * token and ends the run at once. If any response arrived, a liveticker-events notification
 * follows the loop.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.galveno.egmmobil.lib.R;
import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.data.util.ObservableType;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.model.QueueEvent;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.util.Util;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.LivetickerEventVo;

import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LivetickerEventQueueJob extends Worker {

    /**
     * Context from the constructor, used to resolve the error string resource.
     */
    private Context mContext;

    public LivetickerEventQueueJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());

        if(!Util.isOnline(getApplicationContext()) || !persistenceFacade.isTokenForTicker()){
            return Result.failure();
        }

        List<QueueEvent> queueEvents = persistenceFacade.loadLivetickerEventsFromQueue();

        if(queueEvents.size() == 0){
            return Result.failure();
        }

        RestDefaultAdapter restDefaultAdapter = BaseRestConfig.getRestDefaultAdapter(getApplicationContext(),
                new HashMap<String, String>(), new HashMap<String, String>(), true);

        boolean updateNotifications = false;

        for(QueueEvent queueEvent : queueEvents){
            try {
                LivetickerEventVo eventVo = queueEvent.getEvent();
                // Events with timestamp 0 get no delay. Otherwise the delay is the whole number of
                // seconds elapsed since the timestamp: 90500 ms ago gives 90.
                if(queueEvent.getTimestamp() != 0L) {
                    eventVo.setSentDelaySeconds((int)((System.currentTimeMillis() - queueEvent.getTimestamp()) / 1000L));
                }
                BasicResponse<LivetickerEventVo> response = restDefaultAdapter.postLivetickerEvents(queueEvent.getLivetickerId(), eventVo);

                if(response != null){
                    updateNotifications = true;
                    // A non-OK state keeps the event in the queue with an error text. The text is
                    // the server messages joined by newlines if there are any, else the
                    // undefined-error string filled with the state number.
                    if(response.getState() != Constants.RESULT_SERVICE_OK){
                        String errorDescription = mContext.getString(R.string.errorQueueEventUndefined,
                                response.getState() + "");
                        if(response.getMessages() != null) {
                            errorDescription = TextUtils.join("\n", response.getMessages());
                        }
                        queueEvent.setErrorDescription(errorDescription);
                        persistenceFacade.updateLivetickerEventInQueue(queueEvent, false);
                    }
                    else {
                        // An accepted event leaves the queue, and the server's returned copy, if
                        // any, is saved locally.
                        persistenceFacade.deleteLivetickerEventFromQueue(queueEvent.getId(),
                                false);
                        LivetickerEventVo result = response.getContent();
                        if(result != null) {
                            persistenceFacade.saveLivetickerEvent(result);
                        }
                    }
                }
            }
            catch(RetrofitError e) {
                Response errorResponse = e.getResponse();

                if(errorResponse != null){
                    int statusCode = errorResponse.getStatus();
                    // Token rejection deletes the token and returns failure immediately. Later
                    // events stay queued, and no notification is sent even if earlier events were
                    // posted. Other statuses, or errors without a response, keep the event queued
                    // and move on to the next one.
                    if(statusCode == Constants.RESULT_ERROR_NOT_AUTHORIZED || statusCode == Constants.RESULT_ERROR_FORBIDDEN){ // Token rejected, delete it
                        persistenceFacade.deleteToken();
                        return Result.failure();
                    }
                }
            }
        }

        if(updateNotifications) {
            persistenceFacade.sendNotification(ObservableType.LIVETICKER_EVENTS);
        }
        // Success is returned even when some events were rejected or failed.
        return Result.success();
    }
}
