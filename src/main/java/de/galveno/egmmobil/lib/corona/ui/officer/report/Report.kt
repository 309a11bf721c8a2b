/*
 * Successful report state, carrying the report as a File.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

import java.io.File

class Report(val file: File) : ReportState()
