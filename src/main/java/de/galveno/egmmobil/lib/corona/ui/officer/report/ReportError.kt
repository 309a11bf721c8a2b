/*
 * Singleton failure state for the report that carries no data.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

object ReportError : ReportState()
