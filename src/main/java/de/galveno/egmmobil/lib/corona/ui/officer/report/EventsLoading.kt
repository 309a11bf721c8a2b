/*
 * In-progress state while the events for a date string load.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

class EventsLoading(val date: String) : EventsState()
