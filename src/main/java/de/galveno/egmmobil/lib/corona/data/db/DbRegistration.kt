/*
 * Room entity for the registration table with one row per matchId; sync and date decide which rows
 * the DAO may delete.
 */
package de.galveno.egmmobil.lib.corona.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "registration")
internal data class DbRegistration(
    @PrimaryKey
    val matchId: String,
    val appointmentId: String,
    val firstName: String,
    val lastName: String,
    val streetAddress: String,
    val city: String,
    val phone: String,
    val postCode: String,
    val email: String,
    val sync: Boolean,
    val date: Long
)
