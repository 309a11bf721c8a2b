/*
 * Sends each locally queued liveticker event to the server, as the queue worker does, but from an
 * IntentService. Accepted events are removed from the queue and their server copy is stored;
 * rejected ones are marked with an error text. Nothing happens when offline, without a ticker
 * token or with an empty queue. A rejected token ends the loop through a flag, and the events
 * notification is still sent if any response arrived.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;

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

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LivetickerEventQueueService extends BaseService {

    public LivetickerEventQueueService(){
        super("LivetickerEventQueueService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        ResultReceiver receiver = getResultReceiver();
        PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());

        if(!Util.isOnline(getApplicationContext()) || !persistenceFacade.isTokenForTicker()){
            return;
        }

        List<QueueEvent> queueEvents = persistenceFacade.loadLivetickerEventsFromQueue();

        if(queueEvents.size() == 0){
            return;
        }

        RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();

        boolean didResponse = false;
        boolean interceptError = false;
        for(QueueEvent event : queueEvents){
            // Set after a not-authorized or forbidden status; breaking here leaves the remaining
            // events in the queue once the token is gone.
            if(interceptError) {
                break;
            }

            try {
                LivetickerEventVo eventVo = event.getEvent();
                // The delay is whole seconds since the timestamp, so 2400 ms gives 2; timestamp 0
                // leaves it unset.
                if(event.getTimestamp() != 0L) {
                    eventVo.setSentDelaySeconds((int)((System.currentTimeMillis() - event.getTimestamp()) / 1000L));
                }
                BasicResponse<LivetickerEventVo> response = restDefaultAdapter.postLivetickerEvents(event.getLivetickerId(), eventVo);

                if(response != null){
                    didResponse = true;
                    // Rejected events stay queued with the joined server messages, or with the
                    // undefined-error string and the state when there are no messages.
                    if(response.getState() != Constants.RESULT_SERVICE_OK){
                        String errorDescription = getString(R.string.errorQueueEventUndefined,
                                response.getState() + "");
                        if(response.getMessages() != null) {
                            errorDescription = TextUtils.join("\n", response.getMessages());
                        }
                        event.setErrorDescription(errorDescription);
                        persistenceFacade.updateLivetickerEventInQueue(event, false);
                    }
                    else {
                        persistenceFacade.deleteLivetickerEventFromQueue(event.getId(), false);
                        LivetickerEventVo result = response.getContent();
                        if(result != null) {
                            persistenceFacade.saveLivetickerEvent(result);
                            // RESULT_OK is sent once per accepted event with returned content, so
                            // the receiver may get several messages in one run, or none.
                            receiver.send(Constants.RESULT_OK, null);
                        }
                    }
                }
            }
            catch(RetrofitError e) {
                Response errorResponse = e.getResponse();

                if(errorResponse != null){
                    int statusCode = errorResponse.getStatus();
                    // Other status codes, or errors without a response, keep the event queued and
                    // continue with the next one.
                    if(statusCode == Constants.RESULT_ERROR_NOT_AUTHORIZED || statusCode == Constants.RESULT_ERROR_FORBIDDEN){ // Token rejected, delete it
                        interceptError = true;
                        persistenceFacade.deleteToken();
                    }
                }
            }
        }

        // Runs even after a token rejection, as long as some earlier event got a response.
        if(didResponse) {
            persistenceFacade.sendNotification(ObservableType.LIVETICKER_EVENTS);
        }
    }

    @Override
    protected boolean isFantickerService() {
        return true;
    }
}
