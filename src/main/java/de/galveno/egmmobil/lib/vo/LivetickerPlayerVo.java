/*
 * Mutable bean describing one player in a liveticker lineup: identity, jersey number, name, lineup
 * flags and optional image links. It can be built empty and filled through setters, or created in
 * one call with the full constructor. Image availability is derived from whether the URL fields
 * are null, and toString prefers the jersey number over the name.
 */
package de.galveno.egmmobil.lib.vo;

public class LivetickerPlayerVo {
    private String id;
    private Integer jerseyNumber;
    private String lastname;
    private String firstname;
    private boolean inStartingEleven;
    private boolean captain;
    private boolean keeper;
    private boolean doNotPublish;
    private String imageUrl;
    /**
     * imageRawUrl has a getter but no setter, so on an instance built with the no-argument
     * constructor it stays null and isImageRawAvailable returns false.
     */
    private String imageRawUrl;
    private String team;
    private String personId;
    private Integer position;

    /**
     * Leaves every reference field null and every boolean false, ready for the setters to fill in.
     */
    public LivetickerPlayerVo() {
    }

    public LivetickerPlayerVo(String id, Integer jerseyNumber, String lastname, String firstname, boolean inStartingEleven, boolean captain, boolean keeper, boolean doNotPublish, String imageUrl, String imageRawUrl, String team, String personId, Integer position) {
        this.id = id;
        this.jerseyNumber = jerseyNumber;
        this.lastname = lastname;
        this.firstname = firstname;
        this.inStartingEleven = inStartingEleven;
        this.captain = captain;
        this.keeper = keeper;
        this.doNotPublish = doNotPublish;
        this.imageUrl = imageUrl;
        this.imageRawUrl = imageRawUrl;
        this.team = team;
        this.personId = personId;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getJerseyNumber() {
        return jerseyNumber;
    }

    public void setJerseyNumber(Integer jerseyNumber) {
        this.jerseyNumber = jerseyNumber;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public boolean isInStartingEleven() {
        return inStartingEleven;
    }

    public void setInStartingEleven(boolean inStartingEleven) {
        this.inStartingEleven = inStartingEleven;
    }

    public boolean isCaptain() {
        return captain;
    }

    public void setCaptain(boolean captain) {
        this.captain = captain;
    }

    public boolean isKeeper() {
        return keeper;
    }

    public void setKeeper(boolean keeper) {
        this.keeper = keeper;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Checks only for null, so any non-null URL counts as available whatever its content.
     */
    public boolean isImageAvailable() {
        return this.imageUrl != null;
    }

    /**
     * Has the same null-only rule as isImageAvailable, but applies it to the raw URL, which can be
     * set only through the full constructor.
     */
    public boolean isImageRawAvailable() {
        return this.imageRawUrl != null;
    }

    public boolean isDoNotPublish() {
        return doNotPublish;
    }

    public void setDoNotPublish(boolean doNotPublish) {
        this.doNotPublish = doNotPublish;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageRawUrl() { return imageRawUrl; }

    @Override
    public String toString() {
        // With a jersey number set, the result is just that number, e.g. "7". Without one, it
        // falls back to a comma-led name and team line: firstname "A", lastname "B" and team "T"
        // give ", A B, T", and null parts print as "null".
        return this.getJerseyNumber() != null ?
                this.getJerseyNumber().toString() :
                ", " + this.getFirstname() + " " + this.getLastname() + ", " + this.getTeam();
    }
}
