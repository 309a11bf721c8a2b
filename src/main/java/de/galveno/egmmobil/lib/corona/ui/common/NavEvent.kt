package de.galveno.egmmobil.lib.corona.ui.common

/**
 * The screens a view model asks its fragment to open.
 */
enum class NavEvent {
    Scanner, ManualRegistration, Report
}
