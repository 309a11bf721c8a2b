/*
 * Keeps the last known scanned count per event id in a private preferences file named corona,
 * which the poller reads when the server returns no count.
 */
package de.galveno.egmmobil.lib.corona.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

import de.galveno.egmmobil.lib.corona.domain.repo.LocalRepo

class LocalPrefs(context: Context) : LocalRepo {

    /**
     * Keys are this prefix plus the id, for example match_count_42.
     */
    private val prefix = "match_count_"
    private val prefs: SharedPreferences = context.getSharedPreferences("corona", Context.MODE_PRIVATE)


    override fun saveCount(matchId: String, count: Int) {
        prefs.edit { putInt(prefix + matchId, count) }
    }

    override fun getCount(matchId: String): Int? {
        // -1 marks a missing key, so any stored negative count also reads back as null.
        val count = prefs.getInt(prefix + matchId, -1)
        return if (count > -1) count else null
    }

}
