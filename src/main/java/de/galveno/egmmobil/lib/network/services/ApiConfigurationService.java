/*
 * Loads the app configuration through the default REST adapter and stores its menu items and
 * features through the persistence facade. Only after both are stored does it send
 * RESULT_APICONFIGURATION_OK to the caller's ResultReceiver. HTTP and network failures go through
 * handleError, and a response state other than OK goes through getContent; each of these sends its
 * own result code.
 */
package de.galveno.egmmobil.lib.network.services;

import android.content.Intent;
import android.os.ResultReceiver;
import android.util.SparseArray;

import de.galveno.egmmobil.lib.data.PersistenceFacadeFactory;
import de.galveno.egmmobil.lib.interfaces.PersistenceFacade;
import de.galveno.egmmobil.lib.interfaces.RestDefaultAdapter;
import de.galveno.egmmobil.lib.util.Constants;
import de.galveno.egmmobil.lib.vo.AppConfigurationVo;
import de.galveno.egmmobil.lib.vo.AppFeatureVo;
import de.galveno.egmmobil.lib.vo.BasicResponse;
import de.galveno.egmmobil.lib.vo.MenuItemVo;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Loads app config.
 *
 */
public class ApiConfigurationService extends BaseService {

    public ApiConfigurationService() {
        super("ApiConfigurationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Must run first: it reads the intent extras and the callback that getResultReceiver
        // returns and that the adapter's interceptor uses.
        super.onHandleIntent(intent);

        ResultReceiver callback = getResultReceiver();
        RestDefaultAdapter adapter = getRestDefaultAdapter();

        BasicResponse<AppConfigurationVo> resp;
        try {
            resp = adapter.getApiConfiguration();
        } catch (RetrofitError retofitError) {
            handleError(retofitError);
            // handleError has already sent a result code, so nothing else is sent.
            return;
        }

        AppConfigurationVo appConfig = getContent(resp);
        // A null result means getContent has already sent the failing state; a null response also
        // gives null, and then no result is sent at all.
        if (appConfig != null) {
            PersistenceFacade persistence = PersistenceFacadeFactory.getInstance(getApplicationContext());

            List<MenuItemVo> menus = appConfig.getMenuItemList();
            // A missing menu list leaves the stored menus unchanged.
            if (menus != null) {
                persistence.saveMenuItemList(menus);
            }

            List<AppFeatureVo> features = appConfig.getFeatureList();
            if (features != null) {
                // Without a feature list the stored features are left unchanged.
                SparseArray<AppFeatureVo> flist = new SparseArray<>();
                for (AppFeatureVo feature : features) {
                    // Keyed by feature identifier; SparseArray.append falls back to put for keys
                    // that are not ascending, so a later feature with the same identifier replaces
                    // the earlier one.
                    flist.append(feature.getIdentifier(), feature);
                }
                persistence.saveFeatureList(flist);
            }

            // Sent only after the lists are saved, so the receiver sees the stored configuration.
            callback.send(Constants.RESULT_APICONFIGURATION_OK, null);
        }
    }

}
