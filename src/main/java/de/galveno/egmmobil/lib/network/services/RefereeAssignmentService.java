/*
 * Confirms the assignment of the match official whose id is in the request parameters. It sends
 * RESULT_REFCONFIRM_OK when the server returns a referee. A RetrofitError goes to handleError and
 * ends the call.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.RefereeVo;

import retrofit.RetrofitError;

public class RefereeAssignmentService extends BaseService {

    public RefereeAssignmentService() {
        super("RefereeAssignmentService");
    }


    @Override
    protected boolean isFantickerService() {
        return true;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        String matchOfficialId = mParams.getString("matchOfficialId");
        ResultReceiver resultReceiver = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();
        BasicResponse<RefereeVo> response = null;

        try {
            response = adapter.postConfirmAssignment(matchOfficialId, "");
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        RefereeVo referee = getContent(response);

        // The returned referee is not stored; only whether it is non-null matters.
        if (referee != null) {
            resultReceiver.send(Constants.RESULT_REFCONFIRM_OK, null);
        }
    }
}
