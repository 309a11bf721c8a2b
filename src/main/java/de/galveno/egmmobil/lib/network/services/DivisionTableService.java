/*
 * Loads a division's table entries from the REST adapter and stores them twice through the
 * persistence facade, then reports RESULT_OK to the ResultReceiver. They are stored once as the
 * returned list and once as a SparseArray keyed by list position. Request failures go to
 * handleError and end the call; null content stores nothing and sends nothing.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;
import android.util.SparseArray;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.TableEntryVo;

import java.util.List;

import retrofit.RetrofitError;

public class DivisionTableService extends BaseService {

    public DivisionTableService() {
        super("DivisionTableService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String divisionId = mParams.getString("divisionId");

        ResultReceiver receiver = getResultReceiver();
        RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();

        BasicResponse<List<TableEntryVo>> serverResponse;
        try {
            serverResponse = restDefaultAdapter.getDivisionTable(divisionId);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        List<TableEntryVo> response = getContent(serverResponse);
        if(response != null) {

            // Keys are the entries' positions in the response, so a list of three entries is
            // stored under keys 0, 1 and 2.
            SparseArray<TableEntryVo> mapped = new SparseArray<>();

            for(int i = 0; i < response.size(); i++){
                mapped.put(i, response.get(i));
            }

            PersistenceFacade persistenceFacade =
                    PersistenceFacadeFactory.getInstance(getApplicationContext());

            // Both saves happen before RESULT_OK is sent, so the receiver sees success only after
            // the list and the indexed copy are stored.
            persistenceFacade.saveTableEntries(response);
            persistenceFacade.saveTableEntriesNew(mapped);
            receiver.send(Constants.RESULT_OK, null);
        }
    }

}
