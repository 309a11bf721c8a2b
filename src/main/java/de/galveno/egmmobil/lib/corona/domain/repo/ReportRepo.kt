/*
 * Declares report access: a File for one match at a given time or for a list of events, plus a log
 * of Report entries selected by event and match ids.
 */
package de.galveno.egmmobil.lib.corona.domain.repo

import de.galveno.egmmobil.lib.corona.domain.entity.Event
import de.galveno.egmmobil.lib.corona.domain.entity.Match
import de.galveno.egmmobil.lib.corona.domain.entity.Report
import java.io.File
import java.util.Date

interface ReportRepo {

    fun getReport(match: Match, now: Date): File?

    fun getReport(events: List<Event>): File?

    fun getReportLog(eventIds: List<String>, matchIds: List<String>): List<Report>
}
