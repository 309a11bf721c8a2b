/*
 * Room queries for the registration table: read all or only unsynced rows, save with replace,
 * rewrite rows by update, and delete synced rows older than a threshold.
 */
package de.galveno.egmmobil.lib.corona.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
internal interface RegistrationDao {

    @Query("SELECT * FROM registration")
    fun getAll(): List<DbRegistration>

    @Query("SELECT * FROM registration WHERE sync = 0")
    fun getAllNotSynced(): List<DbRegistration>

    /**
     * Saving an existing matchId overwrites the whole row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(registration: DbRegistration)

    @Update
    fun markAsSynced(registrationsToSync: List<DbRegistration>)

    /**
     * Returns the number of rows removed.
     */
    @Query("DELETE FROM registration WHERE sync = 1 AND date < :thresholdDate")
    fun deleteOldSync(thresholdDate: Long): Int
}
