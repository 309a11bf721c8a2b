/*
 * Tracks club selections loaded from ClubsRepo against a snapshot taken at load or save, and
 * reports the difference through stateCallback. loadClubs must run first. onClubSelection changes
 * a club in place, and saving writes the list back and makes the current selections the new
 * snapshot. The callback fires after each load, selection and save.
 */
package de.galveno.egmmobil.lib.corona.domain.entity

import de.galveno.egmmobil.lib.corona.domain.repo.ClubsRepo

class Avv(
    private val clubsRepo: ClubsRepo,
) {
    enum class State {
        UNCHANGED,
        ONLY_CHECKED,
        ONLY_UNCHECKED,
        MIX,
    }

    interface StateCallback {
        fun onState(state: State)
    }

    var stateCallback: StateCallback? = null
    private val initialState = mutableMapOf<String, Boolean>()
    private val _clubs = mutableListOf<Club>()

    /**
     * Rebuilt from the clubs on every read; if two clubs share an id, the last one's selection
     * wins.
     */
    private val currentState: Map<String, Boolean>
        get() = mutableMapOf<String, Boolean>().also { map ->
            for (club in _clubs) {
                map[club.id] = club.selected
            }
        }

    val clubs: List<Club>
        get() = _clubs

    fun loadClubs(): List<Club> {
        _clubs.clear()
        initialState.clear()
        val clubs = clubsRepo.getClubs()
        _clubs.addAll(clubs)
        for (club in clubs) {
            initialState[club.id] = club.selected
        }
        stateCallback?.onState(compareToInitState())
        return clubs
    }

    fun onClubSelection(clubId: String, selected: Boolean) {
        // An unknown id changes nothing, but the callback still fires.
        val club = _clubs.firstOrNull { it.id == clubId }
        club?.selected = selected
        stateCallback?.onState(compareToInitState())
    }

    /**
     * Returns true without saving if any club went from selected to unselected, so the caller can
     * ask for confirmation and then call onCancellationConfirmed; otherwise it saves and returns
     * false.
     */
    fun saveWithConfirmation(): Boolean {
        val current = currentState
        for (clubId in current.keys) {
            if (initialState[clubId] == true && current[clubId] == false)
                return true
        }
        save()
        return false
    }

    /**
     * The state is computed before saving because save resets the snapshot, which would always
     * yield UNCHANGED; returns true only when selections were both added and removed.
     */
    fun onCancellationConfirmed(): Boolean {
        val state = compareToInitState()
        save()
        return state == Avv.State.MIX
    }

    private fun save() {
        clubsRepo.saveClubs(clubs)
        for (club in clubs) {
            initialState[club.id] = club.selected
        }
        stateCallback?.onState(compareToInitState())
    }

    /**
     * Example: with initial {a=true, b=false} and current {a=false, b=true} the result is MIX;
     * with only a changed to false it is ONLY_UNCHECKED.
     */
    private fun compareToInitState(): State {
        val current = currentState
        return if (current == initialState) {
            State.UNCHANGED
        } else {
            val checked = current.keys.any { initialState[it] == false && current[it] == true }
            val unchecked = current.keys.any { initialState[it] == true && current[it] == false }
            when {
                checked && unchecked -> State.MIX
                checked -> State.ONLY_CHECKED
                unchecked -> State.ONLY_UNCHECKED
                else -> State.UNCHANGED
            }
        }
    }

}
