/*
 * Read-only team entry with id, name, number, season and discipline data, and a logo address.
 * isLogoAvailable tests logoUrl only for null, so an empty address still counts as available.
 */
package de.galveno.egmmobil.lib.vo;

public class TeamVo {

    private String id;
    private String name;
    private String number;
    private String seasonName;
    private boolean previousSeason;
    /**
     * The discipline comes as both an id and a name; nothing here checks that they agree.
     */
    private int disciplineId;
    private String disciplineName;
    private String logoUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public boolean isPreviousSeason() {
        return previousSeason;
    }

    public int getDisciplineId() {
        return disciplineId;
    }

    public String getDisciplineName() {
        return disciplineName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public boolean isLogoAvailable() {
        return this.logoUrl != null;
    }
}
