/*
 * Room entity for the code table, whose primary key is the matchId and code pair.
 */
package de.galveno.egmmobil.lib.corona.data.db

import androidx.room.Entity

@Entity(tableName = "code", primaryKeys = ["matchId", "code"])
internal data class DbCode(
    val matchId: String,
    val code: String,
    val sync: Boolean,
    val date: Long,
    val isAppointment: Boolean
)
