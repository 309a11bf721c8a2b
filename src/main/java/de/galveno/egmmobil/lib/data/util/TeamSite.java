package de.galveno.egmmobil.lib.data.util;

/**
 * The side of a match a team or player belongs to.
 */
public enum TeamSite {
    HOME,
    AWAY,
    NONE
}
