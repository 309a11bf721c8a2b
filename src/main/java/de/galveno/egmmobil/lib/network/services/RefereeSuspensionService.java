package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.SuspensionPeriodVo;

import retrofit.RetrofitError;

/**
 * The type RefereeSuspensionService.
 */
public class RefereeSuspensionService extends BaseService {

    /**
     * Instantiates a new RefereeSuspensionService object.
     */
    public RefereeSuspensionService() {
        super(RefereeSuspensionService.class.getSimpleName());
    }

    /**
     * onHandleIntent
     *
     * @param intent the intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs the base handling before mParams or the adapters are used below.
        super.onHandleIntent(intent);

        //get persistence facade
        final PersistenceFacade persistence = PersistenceFacadeFactory.getInstance(getApplicationContext());

        //load suspension period
        final SuspensionPeriodVo requestParam = persistence.loadSuspensionPeriod();

        //get result receiver
        final ResultReceiver resultReceiver = getResultReceiver();

        //load service response
        final RestDefaultAdapter restDefaultAdapter = getRestDefaultAdapter();
        final BasicResponse<SuspensionPeriodVo> serviceResponse;
        try {
            serviceResponse = restDefaultAdapter.postSuspensionPeriod(requestParam);
        } catch (RetrofitError e) {
            handleError(e);
            return;
        }

        //process service response
        final SuspensionPeriodVo response = getContent(serviceResponse);
        // A null content is neither saved nor reported. Otherwise the returned period is written
        // into the referee dates before the listener is told.
        if (response != null) {

            //save service response
            persistence.savePeriodToRefereeDates(response);

            //forwards received data to service listener
            resultReceiver.send(Constants.RESULT_SAVE_OK, null);
        }
    }

    /**
     * This service is defined as Fanticker service
     */
    @Override
    protected boolean isFantickerService() {
        // Always true for this service, unlike UserService, where the flag comes from the request.
        return true;
    }
}
