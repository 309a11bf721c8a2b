/*
 * Single state object for a failure to load the earlier reports.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

object ReportLogError : ReportState()
