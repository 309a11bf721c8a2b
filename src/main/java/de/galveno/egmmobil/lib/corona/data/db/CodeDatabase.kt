/*
 * Room database at schema version 2 with the registration and code tables, exposing one DAO per
 * table.
 */
package de.galveno.egmmobil.lib.corona.data.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [DbRegistration::class, DbCode::class],
    version = 2
)
internal abstract class CodeDatabase : RoomDatabase() {
    abstract val registrationDao: RegistrationDao
    abstract val codeDao: CodeDao
}
