/*
 * Room migration from schema 1 to 2 that adds appointmentId to registration and isAppointment to
 * code.
 */
@file:JvmName("CodeDatabaseKt")

package de.galveno.egmmobil.lib.corona.data.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // A NOT NULL added column needs a default, which fills existing rows with an empty string
        // here and with 0 (false) below.
        database.execSQL("ALTER TABLE registration ADD COLUMN appointmentId TEXT DEFAULT '' NOT NULL")
        database.execSQL("ALTER TABLE code ADD COLUMN isAppointment INT DEFAULT 0 NOT NULL")
    }
}
