/*
 * Holds one suspension period: a reason id, from and until date and time strings, an all-day flag,
 * a remark and a read-only flag. Every field except id and readonly has a setter, so those two
 * cannot be changed through this class. The date and time strings are stored as given and are not
 * parsed or checked here.
 */
package de.galveno.egmmobil.lib.vo;

/**
 * A period in which a referee is not available. Dates are ISO yyyy-MM-dd, times HH:mm:ss.
 */
public class SuspensionPeriodVo {

    private String id;
    /**
     * An int, so it reads 0 until a reason is set.
     */
    private int suspensionReasonId;
    private String validFromDate;
    private String validFromTime;
    /**
     * Nothing here checks that the until date and time come after the from values.
     */
    private String validUntilDate;
    private String validUntilTime;
    /**
     * Stored next to the times; setting it neither clears nor changes the time fields.
     */
    private boolean allDay;
    private boolean readonly;
    /**
     * Free text; it may stay null, since nothing here sets a default.
     */
    private String remark;

    /**
     * Null for a period that is not saved yet.
     */
    public String getId() {
        return id;
    }

    public int getSuspensionReasonId() {
        return suspensionReasonId;
    }

    public void setSuspensionReasonId(int suspensionReasonId) {
        this.suspensionReasonId = suspensionReasonId;
    }

    public String getValidFromDate() {
        return validFromDate;
    }

    public void setValidFromDate(String validFromDate) {
        this.validFromDate = validFromDate;
    }

    public String getValidFromTime() {
        return validFromTime;
    }

    public void setValidFromTime(String validFromTime) {
        this.validFromTime = validFromTime;
    }

    public String getValidUntilDate() {
        return validUntilDate;
    }

    public void setValidUntilDate(String validUntilDate) {
        this.validUntilDate = validUntilDate;
    }

    public String getValidUntilTime() {
        return validUntilTime;
    }

    public void setValidUntilTime(String validUntilTime) {
        this.validUntilTime = validUntilTime;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    /**
     * A read-only period is shown but cannot be edited.
     */
    public boolean isReadonly() {
        return readonly;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
