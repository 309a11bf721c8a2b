/*
 * Failure state for loading events, keeping the date string.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

class EventsError(val date: String) : EventsState()
