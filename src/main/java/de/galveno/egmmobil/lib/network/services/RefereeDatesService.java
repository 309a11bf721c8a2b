/*
 * Fetches the referee dates, saves them through the persistence facade and sends RESULT_OK. A
 * RetrofitError goes to handleError and ends the call, and null content neither stores nor reports
 * anything.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.RefereeDatesVo;

import retrofit.RetrofitError;

public class RefereeDatesService extends BaseService {


    public RefereeDatesService() {
        super("RefereeDatesService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        ResultReceiver resultReceiver = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<RefereeDatesVo> response = null;

        try {
            response = adapter.getRefereeDates();
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        RefereeDatesVo refereeDatesVo = getContent(response);

        // The facade is obtained only when there is data, so a failed request leaves the stored
        // dates untouched.
        if (refereeDatesVo != null) {
            PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());
            persistenceFacade.saveRefereeDates(refereeDatesVo);
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }
}
