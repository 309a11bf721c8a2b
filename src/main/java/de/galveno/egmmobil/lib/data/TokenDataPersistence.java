/*
 * Keeps at most one TokenData row. Saving clears the table, serializes the token to JSON and
 * encrypts it with Util.encrypt, keyed by the save time in seconds. That time is stored beside the
 * ciphertext, so getTokenData can decrypt it again.
 */
package de.galveno.egmmobil.lib.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import de.galveno.egmmobil.lib.model.TokenData;
import de.galveno.egmmobil.lib.util.Util;

import java.util.List;

@Table
public class TokenDataPersistence extends SugarRecord {

    private String token_data;
    private String timestamp;


    public void saveTokenData(TokenData tokenData) throws Exception {

        deleteAll(TokenDataPersistence.class);

        // Whole seconds as a string, for example 12345678 ms becomes "12345". The same string is
        // the key for both encryption and decryption.
        timestamp = (System.currentTimeMillis() / 1000) + "";
        token_data = Util.encrypt(new Gson().toJson(tokenData), timestamp);

        // If encryption gives nothing, no row is written; because the delete already ran, the
        // table stays empty.
        if (!TextUtils.isEmpty(token_data))
            save();
    }

    public static TokenData getToken() {

        List<TokenDataPersistence> listAll = listAll(TokenDataPersistence.class);
        if (listAll.size() > 0)
            return listAll.get(0).getTokenData();
        return null;
    }



    public TokenData getTokenData(){

        // Null is returned when either stored field is missing or the decrypted text is empty.
        if ( TextUtils.isEmpty(token_data) || TextUtils.isEmpty(timestamp))
            return null;

        String data = Util.decrypt(token_data, timestamp);
        if (!TextUtils.isEmpty(data))
            return new Gson().fromJson(data, TokenData.class);
        return null;
    }
}
