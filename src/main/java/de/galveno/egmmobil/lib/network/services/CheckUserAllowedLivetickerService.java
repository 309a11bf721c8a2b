/*
 * Asks the backend whether the user may view the liveticker of the match given by the "matchId"
 * extra, and sends RESULT_LIVETICKER_OK when the answer is true. A false answer sends nothing; a
 * response state other than OK is reported by getContent and Retrofit failures by handleError.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;

import retrofit.RetrofitError;

/**
 * Tests if user can see a LT for a given match.
 *
 */
public class CheckUserAllowedLivetickerService extends BaseService {

    public CheckUserAllowedLivetickerService() {
        super("CheckUserAllowedLivetickerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        ResultReceiver callback = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();

        // A missing extra gives a null matchId, which is passed to the request unchanged.
        String matchId = this.mParams.getString("matchId");

        try {
            BasicResponse<Boolean> resp = adapter.getLivetickerByMatchAllowed(matchId);
            // a null content means getContent() has already reported the error
            if (getContent(resp) != null) {
                // The Boolean is unboxed only after the null check above, so a null content cannot
                // throw here.
                if (getContent(resp)) {
                    callback.send(Constants.RESULT_LIVETICKER_OK, null);
                }
            }
        } catch (RetrofitError retofitError) {
            handleError(retofitError);
        }
    }

}
