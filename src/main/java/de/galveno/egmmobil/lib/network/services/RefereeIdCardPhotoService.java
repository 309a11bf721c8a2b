/*
 * Uploads a referee photo taken from the request parameters and stores the ID card the server
 * returns. The photo string is wrapped in a new RefereePhotoVo as the request body. On success the
 * card is saved through the persistence facade and RESULT_OK is sent. A RetrofitError goes to
 * handleError and ends the call.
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
import de.galveno.egmmobil.lib.vo.RefereePhotoVo;

import retrofit.RetrofitError;

public class RefereeIdCardPhotoService extends BaseService {

    public RefereeIdCardPhotoService() {
        super("RefereeIdCardPhotoService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        // The value stored under "refereePhotoVo" is read as a plain string, not as an object;
        // absent, it is null.
        String photoDataBase64 = mParams.getString("refereePhotoVo");
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        ResultReceiver resultReceiver = getResultReceiver();
        BasicResponse<RefereeIdCardVo> response = null;

        RefereePhotoVo refereePhotoVo = new RefereePhotoVo();
        // The string is set as the body's data without any change here.
        refereePhotoVo.setData(photoDataBase64);

        try {
            response = adapter.postRefereePhoto(refereePhotoVo);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        RefereeIdCardVo refereeIdCardVo = getContent(response);

        // The answer to a photo upload is a full ID card, which replaces the locally stored one.
        if (refereeIdCardVo != null) {

            // store the data locally
            PersistenceFacade persistenceFacade = PersistenceFacadeFactory.getInstance(getApplicationContext());
            persistenceFacade.saveRefereeIdCard(refereeIdCardVo);
            resultReceiver.send(Constants.RESULT_OK, null);
        }
    }
}
