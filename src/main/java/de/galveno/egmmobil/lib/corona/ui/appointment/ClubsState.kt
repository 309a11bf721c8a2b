/*
 * States for clubs: four data-free singletons, plus Success, which carries the club list and an
 * integer mode.
 */
package de.galveno.egmmobil.lib.corona.ui.appointment

import de.galveno.egmmobil.lib.corona.domain.entity.Club

sealed class ClubsState {
    object Loading : ClubsState()
    object NoClubs : ClubsState()
    object Error : ClubsState()
    object ParticipantsError : ClubsState()
    class Success(val clubs: List<Club>, val mode: Int) : ClubsState()
}
