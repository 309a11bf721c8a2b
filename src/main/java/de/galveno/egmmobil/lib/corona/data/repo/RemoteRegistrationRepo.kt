/*
 * Registers a user for a match or an appointment with the remote service. If the server does not
 * accept it, the registration is stored in the local database marked as unsynced. Remote failures
 * are logged and never surface. The boolean result only tells whether the registration was either
 * accepted remotely or saved locally.
 */
package de.galveno.egmmobil.lib.corona.data.repo

import android.util.Log
import de.galveno.egmmobil.lib.corona.data.db.DbRegistration
import de.galveno.egmmobil.lib.corona.data.db.RegistrationDao
import de.galveno.egmmobil.lib.corona.data.rest.CoronaService
import de.galveno.egmmobil.lib.corona.data.rest.model.UserBody
import de.galveno.egmmobil.lib.corona.domain.dto.User
import de.galveno.egmmobil.lib.corona.domain.entity.Event
import de.galveno.egmmobil.lib.corona.domain.repo.RegistrationRepo
import java.util.Date

class RemoteRegistrationRepo internal constructor(
    private val coronaService: CoronaService,
    private val registrationDao: RegistrationDao
) : RegistrationRepo {

    override fun registerUser(event: Event, user: User): Boolean {
        // Only the id matching the event kind is filled. The other stays empty, so a match
        // registration sends an empty appointment id and an appointment registration sends an
        // empty match id.
        val matchId = if (event is Event.Spiel) event.id else ""
        val appointmentId = if (event is Event.Termin) event.id else ""

        var error = false

        val success = try {
            val response = coronaService.registerUser(
                UserBody(
                    user = user,
                    matchId = matchId,
                    appointmentId = appointmentId
                )
            )
            // A non-2xx status counts the same as an exception and triggers the local fallback.
            response.status in 200..299
        } catch (ex: Exception) {
            Log.e("RemoteRegistrationRepo", ex.message, ex)
            false
        }

        // Keep the registration locally when the server did not accept it
        if (!success) {
            try {
                saveForLater(matchId, appointmentId, user)
            } catch (ex: Exception) {
                Log.e("RemoteRegistrationRepo", ex.message, ex)
                error = true
            }
        }

        // This is false only when the remote registration did not succeed and the local save also
        // threw.
        return !error
    }

    private fun saveForLater(matchId: String, appointmentId: String, user: User) {
        registrationDao.save(
            DbRegistration(
                matchId = matchId,
                appointmentId = appointmentId,
                firstName = user.firstName,
                lastName = user.lastName,
                streetAddress = user.streetAddress,
                city = user.city,
                phone = user.phone,
                postCode = user.postCode,
                email = user.email,
                sync = false,
                date = Date().time
            )
        )
    }

}
