/*
 * Read-only holder of a liveticker team's ids, name and logo address. isLogoAvailable checks
 * logoUrl only for null, so an empty address still counts as a logo.
 */
package de.galveno.egmmobil.lib.vo;

/**
 * Home or away team of a liveticker.
 */
public class LivetickerTeamVo {

    private String id;
    private String clubId;
    private String name;
    private String logoUrl;

    public String getId() {
        return id;
    }

    public String getClubId() {
        return clubId;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public boolean isLogoAvailable() {
        return this.logoUrl != null;
    }
}
