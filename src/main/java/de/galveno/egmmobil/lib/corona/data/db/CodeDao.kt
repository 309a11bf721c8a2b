/*
 * Room queries for the code table, keyed by the matchId and code pair: single lookup, reads of all
 * or unsynced rows, updates, replacing saves, and deletes limited to synced rows.
 */
package de.galveno.egmmobil.lib.corona.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
internal interface CodeDao {

    @Query("SELECT * FROM code WHERE matchId = :matchId AND code = :code LIMIT 1")
    fun find(matchId: String, code: String): DbCode?

    @Query("SELECT * FROM code LIMIT :limit")
    fun get(limit: Int): List<DbCode>

    @Query("SELECT * FROM code")
    fun getAll(): List<DbCode>

    @Query("SELECT * FROM code WHERE sync = 0")
    fun getAllNotSynced(): List<DbCode>

    /**
     * An update matches each row by matchId and code and rewrites all its columns, so sync changes
     * only if the passed rows carry it.
     */
    @Update
    fun markAsSynced(codesToSync: List<DbCode>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(code: DbCode)

    @Query("DELETE FROM code WHERE sync = 1 AND date < :thresholdDate")
    fun deleteOldSync(thresholdDate: Long): Int

    @Query("DELETE FROM code WHERE sync = 1")
    fun deleteSync(): Int
}
