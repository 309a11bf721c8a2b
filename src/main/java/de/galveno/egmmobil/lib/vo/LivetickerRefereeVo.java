package de.galveno.egmmobil.lib.vo;

/**
 * An official of a liveticker match. roleId as in RefereeVo: 1 referee, 2 and 3 assistants, 4
 * fourth official.
 */
public class LivetickerRefereeVo {

    private int roleId;
    private String firstname;
    private String lastname;

    public int getRoleId() {
        return roleId;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }
}
