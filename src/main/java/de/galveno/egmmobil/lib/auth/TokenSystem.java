/*
 * Names the systems a token can come from, as returned by getSystem().
 */
package de.galveno.egmmobil.lib.auth;

public enum TokenSystem {
    FussballDE,
    Worldweb,
    Fanticker,
    DFBnet;
}
