package de.galveno.egmmobil.lib.vo;

/**
 * One feature switch of the app configuration, e.g. 75000100 for the match report link of the
 * liveticker.
 */
public class AppFeatureVo {

    private int identifier;
    private boolean featured;

    public int getIdentifier() {
        return identifier;
    }

    public boolean isFeatured() {
        return featured;
    }
}
