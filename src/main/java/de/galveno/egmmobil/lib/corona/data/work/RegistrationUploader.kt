/*
 * Sends all unsynced registrations in a single request and, on a 2xx answer, marks every one of
 * them synced. Any other status, or a thrown exception, leaves them all pending and returns false.
 */
package de.galveno.egmmobil.lib.corona.data.work

import android.util.Log
import de.galveno.egmmobil.lib.corona.data.db.DbRegistration
import de.galveno.egmmobil.lib.corona.data.db.RegistrationDao
import de.galveno.egmmobil.lib.corona.data.rest.CoronaService
import de.galveno.egmmobil.lib.corona.data.rest.model.ApiRegistration
import de.galveno.egmmobil.lib.corona.data.rest.model.RegistrationsBody

class RegistrationUploader internal constructor(private val registrationDao: RegistrationDao, private val coronaService: CoronaService) {

    /**
     * @return true if all registrations could be uploaded successfully, false otherwise
     */
    fun uploadRegistrations(): Boolean {
        var success = true

        val allNotSynced = registrationDao.getAllNotSynced()
        if (allNotSynced.isEmpty())
            // An empty queue counts as success, and no request is made.
            return true

        try {
            val response = coronaService.sendRegistrations(
                RegistrationsBody(
                    allNotSynced.map {
                        // Only these fields are sent; appointmentId and date stay local.
                        ApiRegistration(it.firstName, it.lastName, it.streetAddress, it.city, it.phone, it.postCode, it.email, it.matchId)
                    }
                )
            )

            if(response.status in (200..299)) {
                // Each row is rebuilt with true just before its date argument and all other fields
                // kept.
                registrationDao.markAsSynced(allNotSynced.map { DbRegistration(it.matchId, it.appointmentId, it.firstName, it.lastName, it.streetAddress, it.city, it.phone, it.postCode, it.email, true, it.date) })
            } else {
                success = false
            }
        } catch (e: Exception) {
            Log.e("CodeUploader", e.message, e)
            success = false
        }

        return success
    }

}
