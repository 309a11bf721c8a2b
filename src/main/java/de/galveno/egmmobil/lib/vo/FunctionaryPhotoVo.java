package de.galveno.egmmobil.lib.vo;

/**
 * Request body of the functionary photo upload.
 */
public class FunctionaryPhotoVo {

    /**
     * The photo file, Base64 encoded.
     */
    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
