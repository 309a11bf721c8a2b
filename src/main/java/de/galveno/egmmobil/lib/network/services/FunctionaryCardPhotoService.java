/*
 * Uploads the photo string passed as functionaryPhotoVo, wrapped in a FunctionaryPhotoVo, through
 * postFunctionaryPhoto. It sends RESULT_OK when the server returns non-null FunctionaryVo content.
 * The returned FunctionaryVo is not stored; it only decides whether success is reported.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.FunctionaryPhotoVo;
import de.galveno.egmmobil.lib.vo.FunctionaryVo;

import retrofit.RetrofitError;

/**
 * This Service is used to update the profile picture for the logged in functionary user.
 */
public class FunctionaryCardPhotoService extends BaseService {

    public FunctionaryCardPhotoService(){
        super("FunctionaryCardPhotoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        String functionaryPhotoVo = mParams.getString("functionaryPhotoVo");
        RestDefaultAdapter restService = getRestDefaultAdapter();
        ResultReceiver receiver = getResultReceiver();
        FunctionaryPhotoVo photo = new FunctionaryPhotoVo();
        photo.setData(functionaryPhotoVo);

        BasicResponse<FunctionaryVo> serverResponse;
        try {
            serverResponse = restService.postFunctionaryPhoto(photo);
        } catch (RetrofitError e) {
            // On a RetrofitError the failure is handed to handleError and no result is sent.
            handleError(e);
            return;
        }
        FunctionaryVo result = getContent(serverResponse);

        // Null content ends the call silently, with no message to the receiver.
        if(result != null) {
            receiver.send(Constants.RESULT_OK, null);
        }
    }
}
