/*
 * Declares registering a User for an Event of either kind, returning a Boolean result.
 */
package de.galveno.egmmobil.lib.corona.domain.repo

import de.galveno.egmmobil.lib.corona.domain.dto.User
import de.galveno.egmmobil.lib.corona.domain.entity.Event

interface RegistrationRepo {

    fun registerUser(event: Event, user: User) : Boolean
}
