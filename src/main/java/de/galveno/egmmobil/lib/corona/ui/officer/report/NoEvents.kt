/*
 * Event state meaning no events, tagged with its date string.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

class NoEvents(val date: String) : EventsState()
