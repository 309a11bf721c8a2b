/*
 * Deletes old synced rows from both the code table and the registration table in a background
 * coroutine. clean returns at once without waiting.
 */
package de.galveno.egmmobil.lib.corona.data.work

import de.galveno.egmmobil.lib.corona.data.db.CodeDao
import de.galveno.egmmobil.lib.corona.data.db.RegistrationDao
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DbCleaner internal constructor(private val coronaDao: CodeDao, private val registrationDao: RegistrationDao) {

    /**
     * Clean all old synced entries from database
     */
    fun clean() {
        CoroutineScope(Dispatchers.IO).launch {
            val c = Calendar.getInstance()
            // The cutoff is two calendar days before now. Called at noon on the 1st, it becomes
            // noon two days earlier in the previous month.
            c.add(Calendar.DAY_OF_MONTH, -2)
            val date = c.time
            coronaDao.deleteOldSync(date.time)
            registrationDao.deleteOldSync(date.time)
        }
    }

}
