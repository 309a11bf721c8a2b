/*
 * Declares storing and reading an Int count keyed by match id.
 */
package de.galveno.egmmobil.lib.corona.domain.repo

interface LocalRepo {

    fun saveCount(matchId: String, count: Int)

    fun getCount(matchId: String): Int?
}
