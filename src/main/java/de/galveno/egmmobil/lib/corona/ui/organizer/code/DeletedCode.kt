/*
 * Code state for a deleted code, carrying its event and a delay value.
 */
package de.galveno.egmmobil.lib.corona.ui.organizer.code

import de.galveno.egmmobil.lib.corona.domain.entity.Event

class DeletedCode(val event: Event, val delay: Int) : CodeState()
