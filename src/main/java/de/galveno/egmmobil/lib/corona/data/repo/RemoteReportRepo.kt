/*
 * Downloads PDF contact-list reports into the cache directory's report folder and maps the
 * server's report log to Report entities, dropping incomplete entries. Both getReport overloads
 * request a PDF, stream its body into a file and return that file. Any failure during a download
 * is logged and returned as null instead of being thrown.
 */
package de.galveno.egmmobil.lib.corona.data.repo

import android.util.Log
import de.galveno.egmmobil.lib.corona.data.rest.CoronaService
import de.galveno.egmmobil.lib.corona.data.rest.model.ApiReportRequestBody
import de.galveno.egmmobil.lib.corona.data.rest.model.MatchesItem
import de.galveno.egmmobil.lib.corona.domain.entity.Event
import de.galveno.egmmobil.lib.corona.domain.entity.Match
import de.galveno.egmmobil.lib.corona.domain.entity.Report
import de.galveno.egmmobil.lib.corona.domain.repo.ReportRepo
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Implementation of the ReportRepo using a REST client.
 *
 * @param coronaService A REST client to communicate with a remote server.
 * @param cacheDir The parent cache directory where reports will be stored in.
 */
class RemoteReportRepo(
        private val coronaService: CoronaService,
        private val cacheDir: File
) : ReportRepo {
    private val pat = "yyyy-MM-dd'T'HH:mm:ss"

    /**
     * Parses log timestamps as UTC with no offset, so "2021-03-05T14:30:00" becomes 14:30 UTC.
     */
    private val sdf = SimpleDateFormat(pat, Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Names multi-event reports by the current local time: "05.03.2021 14:30" becomes
     * "05_03_2021_14_30" after replaceCharacters, so two reports made in the same minute share a
     * file name.
     */
    private val reportNameFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

    override fun getReportLog(eventIds: List<String>, matchIds: List<String>): List<Report> =
        coronaService.getReports(eventIds.toTypedArray(), matchIds.toTypedArray())
            .mapNotNull { report ->
                val date = try { sdf.parse(report.requestedAtUtc ?: "") } catch (t: Throwable) { null }
                when {
                    // Entries with no name, no timestamp or a timestamp the formatter rejects are
                    // dropped, while a missing requester id becomes an empty string.
                    report.name.isNullOrEmpty() || report.requestedAtUtc.isNullOrEmpty() || date == null -> null
                    else -> try {
                        Report(report.requesterId ?: "", report.name, date)
                    } catch (e: Exception) {
                        Log.e("RemoteReportLogRepo", e.message, e)
                        null
                    }
                }
        }

    override fun getReport(match: Match, now: Date): File? = try {
        // mkdir creates only this last folder, so cacheDir itself must already exist.
        val reportDir = File(cacheDir, "report").apply { if (!exists()) mkdir() }
        // Home team "FC A", date "05.03.2021" and time "14:30" give
        // "FC_A_Kontaktliste_05_03_2021_14_30.pdf", and an existing file with that name is
        // overwritten.
        val fileName = "${match.homeTeam}_Kontaktliste_${match.date} ${match.time}".replaceCharacters() + ".pdf"
        val outputFile = File(reportDir, fileName)


        val response = coronaService.generateReport(
                match.id,
                "${match.date} ${match.time}",
                match.homeTeam,
                match.awayTeam
        )
        // A non-2xx status is thrown only so that it reaches the catch below, which returns null.
        if (response.status !in 200..299) {
            throw Exception("Report generation error.")
        }
        // use closes the response stream, because copyInputStreamToFile closes only the file
        // stream.
        response.body.`in`().use { outputFile.copyInputStreamToFile(it) }
        outputFile
    } catch (t: Throwable) {
        Log.e("RemoteReportRepo", t.message, t)
        null
    }


    override fun getReport(events: List<Event>): File? {
        // Event subtypes other than Termin and Spiel are left out of the request. This mapping
        // runs outside the try, so its exceptions reach the caller.
        val appointmentIds = events.filterIsInstance<Event.Termin>().map { it.appointment.id }
        val matches = events.filterIsInstance<Event.Spiel>().map { event ->
            val match = event.match
            MatchesItem("${match.date} ${match.time}", match.awayTeam, match.homeTeam, match.id, match.postCode)
        }

        return try {
            val reportDir = File(cacheDir, "report").apply { if (!exists()) mkdir() }
            val fileName = "Kontaktliste_${reportNameFormatter.format(LocalDateTime.now())}".replaceCharacters() + ".pdf"
            val outputFile = File(reportDir, fileName)

            val response = coronaService.generateReport(ApiReportRequestBody(null, appointmentIds, matches))
            if (response.status !in 200..299) {
                throw Exception("Report generation error.")
            }
            response.body.`in`().use { outputFile.copyInputStreamToFile(it) }
            outputFile
        } catch (t: Throwable) {
            Log.e("RemoteReportRepo", t.message, t)
            null
        }
    }
}


/**
 * Replaces '.', '/', ':' and ' ' with '_' so the string can be used as a file name.
 */
fun String.replaceCharacters() =
        this.map { if (it in "./: ") '_' else it }.joinToString("")


/**
 * Creates or truncates the file and copies the whole stream into it, leaving the input stream open
 * for the caller to close.
 */
fun File.copyInputStreamToFile(inputStream: InputStream) {
    this.outputStream().use { outputStream ->
        inputStream.copyTo(outputStream)
    }
}
