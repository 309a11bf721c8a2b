/*
 * Holds one logged report request and formats its requested time once, when the report is built.
 */
package de.galveno.egmmobil.lib.corona.domain.entity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val pattern = "dd.MM.yyyy, HH:mm"
private val format = SimpleDateFormat(pattern, Locale.US)

class Report(val requesterId: String, val evaluatorName: String, val requestedDate: Date) {
    // The pattern yields day.month.year with 24-hour hours and minutes, in the JVM default time
    // zone.
    val date: String = format.format(requestedDate)
}
