/*
 * Pairs one Event with its mutable checked flag for EventCheckAdapter.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

import de.galveno.egmmobil.lib.corona.domain.entity.Event

class Item(val event: Event, var isChecked: Boolean)
