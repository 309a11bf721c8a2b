package de.galveno.egmmobil.lib.vo;

/**
 * The user's identity, with the OpenID Connect claim names as keys.
 */
public class UserinfoVo {

    /**
     * Stable user key; favorites are stored under it.
     */
    private String sub;
    private String preferred_username;
    private String given_name;
    private String family_name;
    /**
     * Only set for users that are a person in DFBnet.
     */
    private String dfbnet_person_id;

    public String getSub() {
        return sub;
    }

    public String getPreferred_username() {
        return preferred_username;
    }

    public String getGiven_name() {
        return given_name;
    }

    public String getFamily_name() {
        return family_name;
    }

    public String getDfbnet_person_id() {
        return dfbnet_person_id;
    }
}
