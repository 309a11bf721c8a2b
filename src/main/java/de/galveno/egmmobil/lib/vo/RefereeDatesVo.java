/*
 * Holds a referee's scheduling data: name and number, weekly and monthly match caps, availability
 * for each weekday and a list of SuspensionPeriodVo entries. It is filled by the full constructor
 * or by setters and read through getters, with no checks or derived values.
 */
package de.galveno.egmmobil.lib.vo;

import java.util.List;

public class RefereeDatesVo {

	private String refereeName;
	private String refereeNumber;

    /**
     * Both caps are 0 after the no-argument constructor, and this class gives 0 no special
     * meaning.
     */
    private int maxMatchesWeek;
    private int maxMatchesMonth;

	/**
	 * The weekdays use Boolean rather than boolean, so each can be null as well as true or false.
	 * A caller that unboxes a null getter result into a boolean gets a NullPointerException.
	 */
	private Boolean availableOnMonday;
	private Boolean availableOnTuesday;
	private Boolean availableOnWednesday;
	private Boolean availableOnThursday;
	private Boolean availableOnFriday;
	private Boolean availableOnSaturday;
	private Boolean availableOnSunday;

	/**
	 * The list reference is stored and returned as it is, without copying, so changes made through
	 * it by any holder show up in this object; it is null until set.
	 */
	private List<SuspensionPeriodVo> suspensionPeriods;

	public RefereeDatesVo() {
		super();
	}
	
	/**
	 * suspensionPeriods is the third parameter but is assigned last, and the seven weekday
	 * arguments follow Monday to Sunday order.
	 */
	public RefereeDatesVo(String refereeName, String refereeNumber,
			List<SuspensionPeriodVo> suspensionPeriods,
            int maxMatchesWeek, int maxMatchesMonth,
			Boolean availableOnMonday, Boolean availableOnTuesday,
			Boolean availableOnWednesday, Boolean availableOnThursday,
			Boolean availableOnFriday, Boolean availableOnSaturday,
			Boolean availableOnSunday) {
		super();
		this.refereeName = refereeName;
		this.refereeNumber = refereeNumber;
		this.maxMatchesWeek = maxMatchesWeek;
        this.maxMatchesMonth = maxMatchesMonth;
		this.availableOnMonday = availableOnMonday;
		this.availableOnTuesday = availableOnTuesday;
		this.availableOnWednesday = availableOnWednesday;
		this.availableOnThursday = availableOnThursday;
		this.availableOnFriday = availableOnFriday;
		this.availableOnSaturday = availableOnSaturday;
		this.availableOnSunday = availableOnSunday;
		this.suspensionPeriods = suspensionPeriods;
	}

	public String getRefereeName() {
		return refereeName;
	}

	public void setRefereeName(String refereeName) {
		this.refereeName = refereeName;
	}

	public String getRefereeNumber() {
		return refereeNumber;
	}

	public void setRefereeNumber(String refereeNumber) {
		this.refereeNumber = refereeNumber;
	}

    public int getMaxMatchesWeek() {
        return maxMatchesWeek;
    }

    public void setMaxMatchesWeek(int maxMatchesWeek) {
        this.maxMatchesWeek = maxMatchesWeek;
    }

    public int getMaxMatchesMonth() {
        return maxMatchesMonth;
    }

    public void setMaxMatchesMonth(int maxMatchesMonth) {
        this.maxMatchesMonth = maxMatchesMonth;
    }

    /**
     * Each weekday getter returns the stored wrapper itself, null included.
     */
    public Boolean getAvailableOnMonday() {
		return availableOnMonday;
	}

	public void setAvailableOnMonday(Boolean availableOnMonday) {
		this.availableOnMonday = availableOnMonday;
	}

	public Boolean getAvailableOnTuesday() {
		return availableOnTuesday;
	}

	public void setAvailableOnTuesday(Boolean availableOnTuesday) {
		this.availableOnTuesday = availableOnTuesday;
	}

	public Boolean getAvailableOnWednesday() {
		return availableOnWednesday;
	}

	public void setAvailableOnWednesday(Boolean availableOnWednesday) {
		this.availableOnWednesday = availableOnWednesday;
	}

	public Boolean getAvailableOnThursday() {
		return availableOnThursday;
	}

	public void setAvailableOnThursday(Boolean availableOnThursday) {
		this.availableOnThursday = availableOnThursday;
	}

	public Boolean getAvailableOnFriday() {
		return availableOnFriday;
	}

	public void setAvailableOnFriday(Boolean availableOnFriday) {
		this.availableOnFriday = availableOnFriday;
	}

	public Boolean getAvailableOnSaturday() {
		return availableOnSaturday;
	}

	public void setAvailableOnSaturday(Boolean availableOnSaturday) {
		this.availableOnSaturday = availableOnSaturday;
	}

	public Boolean getAvailableOnSunday() {
		return availableOnSunday;
	}

	public void setAvailableOnSunday(Boolean availableOnSunday) {
		this.availableOnSunday = availableOnSunday;
	}

	public List<SuspensionPeriodVo> getSuspensionPeriods() {
		return suspensionPeriods;
	}

	public void setSuspensionPeriods(List<SuspensionPeriodVo> suspensionPeriods) {
		this.suspensionPeriods = suspensionPeriods;
	}

}
