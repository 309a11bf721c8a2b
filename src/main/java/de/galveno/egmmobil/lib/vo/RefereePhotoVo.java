package de.galveno.egmmobil.lib.vo;

/**
 * Request body of the referee photo upload.
 */
public class RefereePhotoVo {

    /**
     * The photo file, Base64 encoded.
     */
    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
