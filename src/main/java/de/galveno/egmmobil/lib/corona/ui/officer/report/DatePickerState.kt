/*
 * Picker states: a chosen Date, or idle with a date string.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

import java.util.Date

sealed class DatePickerState {
	class Selection(val date: Date) : DatePickerState()
	class Idle(val date: String) : DatePickerState()
}
