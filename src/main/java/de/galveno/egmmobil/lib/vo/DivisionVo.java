/*
 * Mutable holder for one division's data: its identifiers, name, season, team type, area,
 * competition type and two availability flags. Values arrive through the all-argument constructor
 * or the setters, neither of which checks or converts anything, and the getters return them
 * unchanged.
 */
package de.galveno.egmmobil.lib.vo;

public class DivisionVo {

    private String id;
    private String identifier;
    private String name;
    private boolean previousSeason;
    private String seasonName;
    private String teamTypeName;
    /**
     * Boxed, so a missing sort position is null; code that compares it must handle null before
     * unboxing.
     */
    private Integer teamTypeSortPos;
    private String areaName;
    /**
     * Primitive, so unlike teamTypeSortPos it cannot be absent, and it defaults to 0.
     */
    private int competitionBasicTypeId;
    private String competitionBasicTypeName;
    private boolean tableAvailable;
    private boolean released;


    /**
     * Leaves every string and teamTypeSortPos null, both flags false, and competitionBasicTypeId
     * at 0.
     */
    public DivisionVo() {
    }

    /**
     * The argument order follows the field order, with teamTypeSortPos between teamTypeName and
     * areaName, which differs from the getter order.
     */
    public DivisionVo(String id,
                      String identifier,
                      String name,
                      boolean previousSeason,
                      String seasonName,
                      String teamTypeName,
                      Integer teamTypeSortPos,
                      String areaName,
                      int competitionBasicTypeId,
                      String competitionBasicTypeName,
                      boolean tableAvailable,
                      boolean released) {
        this.id = id;
        this.identifier = identifier;
        this.name = name;
        this.previousSeason = previousSeason;
        this.seasonName = seasonName;
        this.teamTypeName = teamTypeName;
        this.teamTypeSortPos = teamTypeSortPos;
        this.areaName = areaName;
        this.competitionBasicTypeId = competitionBasicTypeId;
        this.competitionBasicTypeName = competitionBasicTypeName;
        this.tableAvailable = tableAvailable;
        this.released = released;
    }

    public String getId() {
        return id;
    }

    public void setId(String pId) {
        this.id = pId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String pIdentifier) {
        this.identifier = pIdentifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public boolean isPreviousSeason() {
        return previousSeason;
    }

    public void setPreviousSeason(boolean pPreviousSeason) {
        this.previousSeason = pPreviousSeason;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String pSeasonName) {
        this.seasonName = pSeasonName;
    }

    public String getTeamTypeName() {
        return teamTypeName;
    }

    public void setTeamTypeName(String pTeamTypeName) {
        this.teamTypeName = pTeamTypeName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String pAreaName) {
        this.areaName = pAreaName;
    }

    public int getCompetitionBasicTypeId() {
        return competitionBasicTypeId;
    }

    public void setCompetitionBasicTypeId(int pCompetitionBasicTypeId) {
        this.competitionBasicTypeId = pCompetitionBasicTypeId;
    }

    public String getCompetitionBasicTypeName() {
        return competitionBasicTypeName;
    }

    public void setCompetitionBasicTypeName(String pCompetitionBasicTypeName) {
        this.competitionBasicTypeName = pCompetitionBasicTypeName;
    }

    public boolean isTableAvailable() {
        return tableAvailable;
    }

    public void setTableAvailable(boolean pTableAvailable) {
        this.tableAvailable = pTableAvailable;
    }

    public boolean isReleased() {
        return released;
    }

    public void setReleased(boolean pReleased) {
        this.released = pReleased;
    }

    /**
     * Unboxing a null result into an int throws NullPointerException.
     */
    public Integer getTeamTypeSortPos() {
        return teamTypeSortPos;
    }

    public void setTeamTypeSortPos(Integer pTeamTypeSortPos) {
        this.teamTypeSortPos = pTeamTypeSortPos;
    }
}
