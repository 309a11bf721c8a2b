/*
 * Single state object meaning a report is being generated; the fragment shows its overlay.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

object ReportLoading : ReportState()
