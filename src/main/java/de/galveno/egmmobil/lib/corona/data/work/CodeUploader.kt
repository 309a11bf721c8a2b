/*
 * Sends every unsynced scanned code to the server, one request per match id, and marks a group
 * synced only after a 2xx answer. The first row of each group decides whether the group goes out
 * as appointment codes or as match codes. Groups are independent: a failure is logged or counted
 * and the loop moves on, and the result is false if any group failed.
 */
package de.galveno.egmmobil.lib.corona.data.work

import android.util.Log
import de.galveno.egmmobil.lib.corona.data.db.CodeDao
import de.galveno.egmmobil.lib.corona.data.db.DbCode
import de.galveno.egmmobil.lib.corona.data.rest.CoronaService
import de.galveno.egmmobil.lib.corona.data.rest.model.SyncAppointmentCodesBody
import de.galveno.egmmobil.lib.corona.data.rest.model.SyncMatchCodesBody

class CodeUploader internal constructor(private val codeDao: CodeDao, private val coronaService: CoronaService) {

    /**
     * @return true if all codes could be uploaded successfully, false otherwise
     */
    fun uploadScannedCodes(): Boolean {
        // Stays true only if every group succeeds. For example, if group A succeeds and group B
        // gets a 500, A is marked synced and the method returns false.
        var success = true

        val allNotSynced = codeDao.getAllNotSynced()
        if (allNotSynced.isEmpty())
            // Nothing pending counts as success, so a following stop schedules no background sync.
            return true

        val toSend: Map<String, List<DbCode>> = allNotSynced.groupBy(DbCode::matchId)

        for (toSendEntry in toSend) {
            val toSendValue: DbCode = toSendEntry.value.firstOrNull() ?: continue
            // A failed call (Retrofit throws on network errors and non-2xx answers) counts as a failed
            // group, so the later groups are still sent.
            try {
                if(toSendValue.isAppointment) {
                    val response = coronaService.sendScannedCodes(SyncAppointmentCodesBody(toSendValue.matchId, toSendEntry.value.map { it.code }))
                    if(response.status in (200..299)) {
                        // Each row is rebuilt with true as its third constructor argument and all
                        // other values kept.
                        codeDao.markAsSynced(toSendEntry.value.map { DbCode(it.matchId, it.code, true, it.date, it.isAppointment) })
                    } else {
                        success = false
                    }
                } else {
                    val response = coronaService.sendScannedCodes(SyncMatchCodesBody(toSendValue.matchId, toSendEntry.value.map { it.code }))
                    if(response.status in (200..299)) {
                        codeDao.markAsSynced(toSendEntry.value.map { DbCode(it.matchId, it.code, true, it.date, it.isAppointment) })
                    } else {
                        success = false
                    }
                }
            } catch (e: Exception) {
                Log.e("CodeUploader", e.message, e)
                success = false
            }
        }
        return success
    }

}
