/*
 * Sealed base of every state the report fragment renders from the view model.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

sealed class ReportState
