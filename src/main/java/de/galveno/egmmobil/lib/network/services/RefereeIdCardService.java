/*
 * Fetches the referee ID card, saves it through the persistence facade and sends RESULT_OK. A
 * RetrofitError goes to handleError and ends the call. The stored card is the same one the photo
 * upload service writes.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.RefereeIdCardVo;

import retrofit.RetrofitError;

public class RefereeIdCardService extends BaseService {

    public RefereeIdCardService() {
        super("RefereeIdCardService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        ResultReceiver resultReceiver = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<RefereeIdCardVo> response = null;

        try {
            response = adapter.getRefereeIdCard();
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        RefereeIdCardVo refereeIdCardVo = getContent(response);

        // Null content leaves the stored card as it was and sends no result.
        if (refereeIdCardVo != null) {
            PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());
            persistenceFacade.saveRefereeIdCard(refereeIdCardVo);
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }
}
