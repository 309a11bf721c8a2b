/*
 * Holds the data shown on a referee's ID card and turns its stored text into display forms. Base64
 * image strings are decoded into Android Bitmaps on each call. Dates kept as yyyy-MM-dd text are
 * parsed into Date objects and reformatted as dd.MM.yyyy through two shared static formatters. The
 * date and status conversions return null when parsing fails, the bitmap getters return null for a
 * null string or bytes that are no image, and malformed Base64 throws.
 */
package de.galveno.egmmobil.lib.vo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RefereeIdCardVo {
	
	/**
	 * Both formatters are static, so all instances share them, and they use the default locale and
	 * time zone because none is given.
	 */
	private static SimpleDateFormat formatISO = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat formatGerman = new SimpleDateFormat("dd.MM.yyyy");
	
	private String photoStatus;
	private String unconfimedPhoto;

	private String refereeId;
	private String title;
	private String firstname;
	private String lastname;
	private String birthdate;
	private String passnumber;
	private String validUntil;
	private String associationId;
	private String associationName;
	private String associationLogo;
	private String unit;
	private String photo;

	/**
	 * The no-argument constructor sets associationLogo and photo to empty strings rather than
	 * null, so getLVBitmap and getPhotoBitmap pass their null checks and go on to decode.
	 * photoStatus and unconfimedPhoto are left null by both constructors.
	 */
	public RefereeIdCardVo() {
		associationLogo = "";
		photo = "";
	}

	/**
	 * Could be null
	 */
	public String getPhotoStatus() {
		return photoStatus;
	}

	/**
	 * Could be null
	 * @return null or the photo status as integer
	 */
	public Integer getPhotoStatusInt() {
		// Integer.valueOf accepts only an optional sign and decimal digits, so '3' gives 3, while
		// '3a' or ' 3' throws NumberFormatException, which is swallowed and yields null.
		if (getPhotoStatus() != null) {
			try {
				return Integer.valueOf(getPhotoStatus());
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}

	public void setPhotoStatus(String photoStatus) {
		this.photoStatus = photoStatus;
	}

	public String getUnconfimedPhoto() {
		return unconfimedPhoto;
	}

	public void setUnconfimedPhoto(String unconfimedPhoto) {
		this.unconfimedPhoto = unconfimedPhoto;
	}
	
	/**
	 * Could cause OutOfMemoryError exception
	 * @return null or the contained photo bitmap
	 */
	public Bitmap getUnconfimedPhotoBitmap() {
		if (getUnconfimedPhoto()!=null) {
			// Base64 decoding throws IllegalArgumentException on malformed input; it is not caught
			// here and reaches the caller.
			byte[] decodedString = Base64.decode(getUnconfimedPhoto(), Base64.DEFAULT);
			// BitmapFactory returns null when the bytes are not a decodable image, so a non-null
			// string can still give a null Bitmap. Each call decodes again, with no caching.
			return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		}
		return null;
	}

	/**
	 * The parameters take associationName before associationLogo, and both are Strings, so swapped
	 * arguments compile and land in the wrong fields.
	 */
	public RefereeIdCardVo(String refereeId, String title, String firstname, String lastname,
			String birthdate, String passnumber, String validUntil,
			String associationId, String associationName, String associationLogo, String unit,
			String photo) {
		this.refereeId = refereeId;
		this.title = title;
		this.firstname = firstname;
		this.lastname = lastname;
		this.birthdate = birthdate;
		this.passnumber = passnumber;
		this.validUntil = validUntil;
		this.associationId = associationId;
		this.associationLogo = associationLogo;
		this.associationName = associationName;
		this.unit = unit;
		this.photo = photo;
	}

	public String getRefereeId() {
		return refereeId;
	}

	public void setRefereeId(String refereeId) {
		this.refereeId = refereeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getName() {
		String res;

		// A title of only spaces counts as present. A null firstname or lastname is joined as the
		// text null. Example: title 'Dr', firstname 'A', lastname 'B' gives 'Dr A B', and a null
		// title gives 'A B'.
		if(title == null || title.isEmpty()) {
			res = firstname + " " + lastname;
		} else {
			res = title + " " + firstname + " " + lastname;
		}
		return res;
	}

	/**
	 * Could cause OutOfMemoryError exception
	 * @return null or the contained photo bitmap
	 */
	public Bitmap getPhotoBitmap() {
		if (getPhoto()!=null) {
			byte[] decodedString = Base64.decode(getPhoto(), Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		}
		return null;
	}

	/**
	 * Could cause OutOfMemoryError exception
	 * @return null or the contained LVLogo bitmap
	 */
	public Bitmap getLVBitmap() {
		if (getAssociationLogo()!=null) {
			byte byteArray[] = Base64.decode(getAssociationLogo(),Base64.DEFAULT);
			Bitmap b = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			return b;
		}
		return null;
	}
	
	/**
	 * @return ISO encoded yyyy-MM-dd
	 */
	public String getBirthdate() {
		return birthdate;
	}
	
	/**
	 * @return may be null, if parsing failed
	 */
	public Date getBirthdateDate() {
		Date result = null;
		try {
			// Parsing null throws NullPointerException, which the broad catch turns into a null
			// result, as it does a ParseException. The formatter is lenient by default, so an
			// out-of-range month or day rolls over instead of failing.
			result = formatISO.parse(birthdate);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * @return dd.MM.yyyy
	 */
	public String getBirthdateGerman() {
		// getBirthdateDate returns null when birthdate is null or not yyyy-MM-dd, and then null
		// is returned here.
		Date date = getBirthdateDate();
		return date == null ? null : formatGerman.format(date);
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getPassnumber() {
		return passnumber;
	}

	public void setPassnumber(String passnumber) {
		this.passnumber = passnumber;
	}

	/**
	 * @return ISO encoded yyyy-MM-dd
	 */
	public String getValidUntil() {
		return validUntil;
	}

	/**
	 * @return dd.MM.yyyy
	 */
	public String getValidUntilGerman() {
		// getValidUntilDate moves the time to 23:59:59, but only day, month and year are printed,
		// so the time never appears here.
		Date date = getValidUntilDate();
		return date == null ? null : formatGerman.format(date);
	}

	/**
	 * @return may be null, if parsing failed
	 */
	public Date getValidUntilDate() {
		Date result = null;
		try {
		    // The parsed Date is the start of the day in the default time zone. The Calendar uses
		    // that same zone, so setting the hour, minute and second moves it to the last second
		    // of that day, and milliseconds stay 0 from the parse.
		    Calendar cal = Calendar.getInstance(Locale.getDefault());
		    cal.setTime(formatISO.parse(validUntil));
		    // till the end of the day
		    cal.set(Calendar.HOUR_OF_DAY, 23);
		    cal.set(Calendar.MINUTE, 59);
		    cal.set(Calendar.SECOND, 59);
			result = cal.getTime();
		} catch (Exception e) {
		}
		return result;
	}

	public void setValidUntil(String validUntil) {
		this.validUntil = validUntil;
	}

	public String getAssociationId() {
		return associationId;
	}

	public void setAssociationId(String associationId) {
		this.associationId = associationId;
	}

	public String getAssociationName() {
		return associationName;
	}
	
	public void setAssociationName(String associationName) {
		this.associationName = associationName;
	}
	
	public String getAssociationLogo() {
		return associationLogo;
	}

	public void setAssociationLogo(String associationLogo) {
		this.associationLogo = associationLogo;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public String getPhoto() {
		return photo;
	}
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
}
