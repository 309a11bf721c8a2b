/*
 * State carrying the list of earlier reports for the fragment's list.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

class ReportLog(val reports: List<de.galveno.egmmobil.lib.corona.domain.entity.Report>) : ReportState()
