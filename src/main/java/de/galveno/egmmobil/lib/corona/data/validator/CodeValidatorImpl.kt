/*
 * Checks scanned codes against local storage and a deletion list fetched from the server. validate
 * tests for deleted codes, then undecodable ones, then codes already stored for the event, and
 * saves the rest as VALID. receiveDeletedCodes refreshes the deletion list, so deletions take
 * effect only after it has run. Exceptions are logged rather than thrown.
 */
package de.galveno.egmmobil.lib.corona.data.validator

import android.util.Log

import de.galveno.egmmobil.lib.corona.data.db.CodeDao
import de.galveno.egmmobil.lib.corona.data.db.DbCode
import de.galveno.egmmobil.lib.corona.data.rest.CoronaService
import de.galveno.egmmobil.lib.corona.domain.entity.Code
import de.galveno.egmmobil.lib.corona.domain.validator.CodeValidator
import org.hashids.Hashids

import java.util.Date

class CodeValidatorImpl internal constructor(private val dao : CodeDao, private val coronaService: CoronaService) : CodeValidator {

    /**
     * A code passes only if decoding with this salt, minimum length 7 and uppercase-alphanumeric
     * alphabet yields a non-empty result.
     */
    private val hashids = Hashids("HASHIDS_SALT_PLACEHOLDER", 7, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789")
    /**
     * Held in memory only, and stays empty until receiveDeletedCodes succeeds.
     */
    private val deletedCards = mutableSetOf<String>()

    override fun validate(code: Code): Code.State {
        try {
            if (deletedCards.contains(code.code)) {
                return Code.State.DELETED
            } else if (hashids.decode(code.code).isEmpty()) {
                return Code.State.INVALID
            } else if (dao.find(code.eventId, code.code) != null) {
                return Code.State.DUPLICATE
            }

            // Saved with the flag false and the current epoch milliseconds, so a rescan for the
            // same event returns DUPLICATE.
            dao.save(DbCode(code.eventId, code.code, false, Date().time, code.isAppointment))

            return Code.State.VALID
        } catch (ex: Exception){
            Log.e("HashidsProcessor", ex.message, ex)
        }
        // Reached only after a caught exception, so decoding or database errors report INVALID.
        return Code.State.INVALID
    }

    override fun receiveDeletedCodes() {

        // The set is replaced only after a successful fetch, so a failed fetch keeps the
        // previously received codes.
        try{
            val fetched = coronaService.getDeletedFancards()
            deletedCards.clear()
            deletedCards.addAll(fetched)
        }catch (ex : Exception){
            Log.e("CodeValidator", ex.message, ex)
        }
    }
}
