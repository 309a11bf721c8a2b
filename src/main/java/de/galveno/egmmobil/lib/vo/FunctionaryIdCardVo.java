/*
 * Carries the content of a functionary's ID card: a photo switch, a typed extra value, front and
 * back texts, and the tenant's name, address and logo. The logo is kept as a Base64 string and
 * decoded to a Bitmap on demand. additionalInfo1 is kept as a yyyy-MM-dd string and is parsed, or
 * reformatted as day.month.year, on demand. deepCopy clones the object through a Gson round trip
 * to JSON and back.
 */
package de.galveno.egmmobil.lib.vo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FunctionaryIdCardVo {

    /**
     * Boxed, so it can be null, as it is after the no-arg constructor.
     */
    private Boolean photoEnabled;
    private int additionalInfo1Type;
    private String additionalInfo1;

    private String frontText;
    private String backText;

    private String tenantName;
    private String tenantAcronym;
    private String tenantLogo;
    private String tenantStreet;
    private String tenantZipcode;
    private String tenantCity;
    private String tenantDistrict;
    private String tenantCountryAcronym;

    /**
     * Both formats are static and shared by every instance and every call.
     */
    private final static SimpleDateFormat formatISO = new SimpleDateFormat("yyyy-MM-dd");
    private final static SimpleDateFormat formatGerman = new SimpleDateFormat("dd.MM.yyyy");


    public FunctionaryIdCardVo( final Boolean photoEnabled,
                                final int additionalInfo1Type,
                                final String additionalInfo1,
                                final String frontText,
                                final String backText,
                                final String tenantName,
                                final String tenantAcronym,
                                final String tenantLogo,
                                final String tenantStreet,
                                final String tenantZipcode,
                                final String tenantCity,
                                final String tenantDistrict, final String tenantCountryAcronym) {

        // tenantLogo = base64 encoded logo image

        this.photoEnabled = photoEnabled;
        this.additionalInfo1Type = additionalInfo1Type;
        this.additionalInfo1 = additionalInfo1;
        this.frontText = frontText;
        this.backText = backText;
        this.tenantName = tenantName;
        this.tenantAcronym = tenantAcronym;
        this.tenantLogo = tenantLogo;
        this.tenantStreet = tenantStreet;
        this.tenantZipcode = tenantZipcode;
        this.tenantCity = tenantCity;
        this.tenantDistrict = tenantDistrict;
        this.tenantCountryAcronym = tenantCountryAcronym;
    }

    /**
     * Five tenant fields start as empty strings; the other strings and photoEnabled stay null, and
     * additionalInfo1Type stays 0.
     */
    public FunctionaryIdCardVo(){
        tenantLogo = "";
        tenantZipcode = "";
        tenantCity = "";
        tenantDistrict = "";
        tenantCountryAcronym = "";
    }

    //  - additionalInfo1: das entsprechende Datum, Format: YYYY-MM-DD

    public Boolean getPhotoEnabled() {
        return photoEnabled;
    }

    public void setPhotoEnabled(Boolean photoEnabled) {
        this.photoEnabled = photoEnabled;
    }

    public int getAdditionalInfo1Type() {
        return additionalInfo1Type;
    }

    public void setAdditionalInfo1Type(int additionalInfo1Type) {
        this.additionalInfo1Type = additionalInfo1Type;
    }

    public String getAdditionalInfo1() {
        return additionalInfo1;
    }

    public void setAdditionalInfo1(String additionalInfo1) {
        this.additionalInfo1 = additionalInfo1;
    }

    /**
     * Uses the default lenient parser, which reads a leading yyyy-MM-dd date and ignores any
     * trailing text. A null or unparsable value yields null, because every exception is caught.
     */
    public Date getAdditionalInfo1AsDate(){
        Date date = null;
        try {
            date = formatISO.parse(additionalInfo1);
        } catch (Exception ignored){}
        return date;
    }

    /**
     * Returns the parsed date as dd.MM.yyyy, or "" when parsing gave null.
     */
    public String getAdditionalInfo1AsDateGerman(){

        Date date = getAdditionalInfo1AsDate();
        if(date != null){
            return formatGerman.format(date);
        }else{
            return "";
        }
    }

    public String getFrontText() {
        return frontText;
    }

    public void setFrontText(String frontText) {
        this.frontText = frontText;
    }

    public String getBackText() {
        return backText;
    }

    public void setBackText(String backText) {
        this.backText = backText;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getTenantAcronym() {
        return tenantAcronym;
    }

    public void setTenantAcronym(String tenantAcronym) {
        this.tenantAcronym = tenantAcronym;
    }

    public String getTenantLogo() {
        return tenantLogo;
    }

    public void setTenantLogo(String tenantLogo) {
        this.tenantLogo = tenantLogo;
    }

    /**
     * A null logo gives null. The default "" decodes to no bytes, for which BitmapFactory also
     * returns null, and malformed Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public Bitmap getTenantLogoBitmap() {

        if(getTenantLogo() != null) {
            byte[] decodedString = Base64.decode(getTenantLogo(), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }

        return null;

    }

    public String getTenantStreet() {
        return tenantStreet;
    }

    public void setTenantStreet(String tenantStreet) {
        this.tenantStreet = tenantStreet;
    }

    public String getTenantZipcode() {
        return tenantZipcode;
    }

    public void setTenantZipcode(String tenantZipcode) {
        this.tenantZipcode = tenantZipcode;
    }

    public String getTenantCity() {
        return tenantCity;
    }

    public void setTenantCity(String tenantCity) {
        this.tenantCity = tenantCity;
    }

    public String getTenantDistrict() {
        return tenantDistrict;
    }

    public void setTenantDistrict(String tenantDistrict) {
        this.tenantDistrict = tenantDistrict;
    }

    public String getTenantCountryAcronym() {
        return tenantCountryAcronym;
    }

    public void setTenantCountryAcronym(String tenantCountryAcronym) {
        this.tenantCountryAcronym = tenantCountryAcronym;
    }

    /**
     * Gson leaves static fields out, skips null fields when writing, and builds the copy through
     * the no-arg constructor. A null tenantLogo, tenantZipcode, tenantCity, tenantDistrict or
     * tenantCountryAcronym therefore comes back as "" in the copy.
     */
    public FunctionaryIdCardVo deepCopy(){
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), FunctionaryIdCardVo.class);
    }
}
