package de.galveno.egmmobil.lib.vo;

/**
 * Where a match is played.
 */
public class VenueVo {

    private String name;
    private String street;
    private String postcode;
    private String city;
    private String typeName;

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    /**
     * Kind of ground, e.g. artificial turf.
     */
    public String getTypeName() {
        return typeName;
    }
}
