package de.galveno.egmmobil.lib.vo;

/**
 * One choice of a division search selector: the id is sent as filter value, the value is shown.
 */
public class WamItem {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
