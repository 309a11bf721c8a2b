/*
 * Lists the screen states AvvFragment reacts to; only Clubs and Success carry data, a club list
 * and a notification flag.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.avv

import de.galveno.egmmobil.lib.corona.domain.entity.Club

sealed class AvvState {
    object Loading : AvvState()
    object Error : AvvState()
    object NoClubs : AvvState()
    class Clubs(val clubs: List<Club>) : AvvState()
    object Confirmation : AvvState()
    class Success(val showNotification: Boolean) : AvvState()
    object Idle : AvvState()
}
