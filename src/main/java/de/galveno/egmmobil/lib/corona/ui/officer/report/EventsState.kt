/*
 * Sealed base that the loading, error, empty and loaded event states extend.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

sealed class EventsState
