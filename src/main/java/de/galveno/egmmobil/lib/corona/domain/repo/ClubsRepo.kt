/*
 * Declares storing a club list and reading clubs back, with separate reads for clubs and all
 * clubs.
 */
package de.galveno.egmmobil.lib.corona.domain.repo

import de.galveno.egmmobil.lib.corona.domain.entity.Club

interface ClubsRepo {

    fun saveClubs(clubs: List<Club>)
    fun getClubs(): List<Club>
    fun getAllClubs(): List<Club>
}
