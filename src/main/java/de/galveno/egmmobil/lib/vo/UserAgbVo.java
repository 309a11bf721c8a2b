/*
 * Holds an id, a URL and a confirmation flag. The no-argument constructor sets confirmed to false
 * explicitly, the same as the field default, and leaves the id and URL null.
 */
package de.galveno.egmmobil.lib.vo;

public class UserAgbVo {
    private String agbId;
    private String agbUrl;
    private boolean confirmed;

    public UserAgbVo() {
        this.confirmed = false;
    }

    public UserAgbVo(String agbId, String agbUrl, boolean confirmed) {
        this.agbId = agbId;
        this.agbUrl = agbUrl;
        this.confirmed = confirmed;
    }

    public String getAgbId() {
        return agbId;
    }

    public void setAgbId(String agbId) {
        this.agbId = agbId;
    }

    public String getAgbUrl() {
        return agbUrl;
    }

    public void setAgbUrl(String agbUrl) {
        this.agbUrl = agbUrl;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
