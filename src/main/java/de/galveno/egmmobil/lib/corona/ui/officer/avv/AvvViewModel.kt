/*
 * Connects the Avv domain object to a screen through two LiveData streams. Each action method
 * launches a coroutine in viewModelScope, sets avvState to Loading, runs the blocking Avv call on
 * the IO dispatcher, then publishes a result state or Error. saveState is driven separately by the
 * callback installed on Avv in init. onSave reports Confirmation when Avv finds active periods,
 * and onAvvCancellationConfirmed publishes Avv's cancellation result as Success.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.avv

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import de.galveno.egmmobil.lib.corona.domain.entity.Avv
import de.galveno.egmmobil.lib.corona.domain.entity.Club

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AvvViewModel(private val avv: Avv) : ViewModel() {
    private val _avvState = MutableLiveData<AvvState>()
    private val _saveState = MutableLiveData<Boolean>()

    init {
        avv.stateCallback = object : Avv.StateCallback {
            override fun onState(state: Avv.State) {
                // postValue is thread-safe, so this callback may fire from any thread, including
                // during the IO-dispatched calls below; any state other than UNCHANGED counts as
                // saveable.
                _saveState.postValue(state != Avv.State.UNCHANGED)
            }
        }
    }

    val avvState: LiveData<AvvState>
        get() = _avvState
    val saveState: LiveData<Boolean>
        get() = _saveState

    fun onClubsRequested() {
        viewModelScope.launch {
            // viewModelScope runs on the main thread, so value can be set directly here and again
            // after withContext returns.
            _avvState.value = AvvState.Loading
            try {
                val clubs = withContext(Dispatchers.IO) {
                    avv.loadClubs()
                }
                // An empty list becomes NoClubs rather than Clubs with no entries.
                if (clubs.isNotEmpty()) {
                    _avvState.value = AvvState.Clubs(clubs)
                } else {
                    _avvState.value = AvvState.NoClubs
                }
            } catch (error: Throwable) {
                Log.e("AvvViewModel", error.message, error)
                _avvState.value = AvvState.Error
            }
        }
    }

    fun onClubSelected(club: Club, selected: Boolean) {
        avv.onClubSelection(club.id, selected)
    }

    fun onSave() {
        viewModelScope.launch {
            _avvState.value = AvvState.Loading
            try {
                val hasActivePeriods = withContext(Dispatchers.IO) {
                    avv.saveWithConfirmation()
                }

                // true means saving needs confirmation first; false means the save finished,
                // reported as Success(true).
                if (hasActivePeriods) {
                    _avvState.value = AvvState.Confirmation
                } else {
                    _avvState.value = AvvState.Success(true)
                }
            } catch (error: Throwable) {
                Log.e("AvvViewModel", error.message, error)
                _avvState.value = AvvState.Error
            }
        }
    }

    fun onAvvCancellationConfirmed() {
        viewModelScope.launch {
            try {
                _avvState.value = AvvState.Loading

                val isCancelled = withContext(Dispatchers.IO) {
                    avv.onCancellationConfirmed()
                }

                // Success carries Avv's own result, so it may be Success(false).
                _avvState.value = AvvState.Success(isCancelled)
            } catch (error: Throwable) {
                Log.e("AvvViewModel", error.message, error)
                _avvState.value = AvvState.Error
            }
        }
    }
}
