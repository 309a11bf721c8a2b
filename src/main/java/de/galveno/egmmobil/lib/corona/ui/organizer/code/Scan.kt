/*
 * Code state that holds only an event, without the delay the other states carry.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.code

import de.galveno.egmmobil.lib.corona.domain.entity.Event

class Scan(val event: Event) : CodeState()
