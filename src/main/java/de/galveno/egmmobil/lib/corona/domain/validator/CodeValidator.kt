/*
 * Declares a check that maps a Code to its Code.State, plus receiveDeletedCodes.
 */
package de.galveno.egmmobil.lib.corona.domain.validator

import de.galveno.egmmobil.lib.corona.domain.entity.Code

interface CodeValidator {

    fun validate(code: Code): Code.State

    fun receiveDeletedCodes()
}
