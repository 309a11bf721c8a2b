package de.galveno.egmmobil.lib.vo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A functionary with the digital passes (ID cards) of their associations.
 */
public class FunctionaryVo {

    private static SimpleDateFormat formatISO = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat formatGerman = new SimpleDateFormat("dd.MM.yyyy");

    private String title;
    private String firstname;
    private String lastname;
    /**
     * ISO encoded yyyy-MM-dd
     */
    private String birthdate;
    /**
     * Base64 encoded, empty or null without photo.
     */
    private String photo;
    private List<FunctionaryIdCardVo> digitalPasses;

    /**
     * The pass list starts empty, so an answer without passes reads as "no passes".
     */
    public FunctionaryVo() {
        digitalPasses = new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    /**
     * @return dd.MM.yyyy, or "" when the birthdate is missing or not yyyy-MM-dd
     */
    public String getBirthdateGerman() {
        try {
            Date date = formatISO.parse(birthdate);
            return formatGerman.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Could cause OutOfMemoryError exception
     * @return null or the contained photo bitmap
     */
    public Bitmap getPhotoBitmap() {
        if (getPhoto() != null) {
            byte[] decodedString = Base64.decode(getPhoto(), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        return null;
    }

    public List<FunctionaryIdCardVo> getDigitalPasses() {
        return digitalPasses;
    }
}
