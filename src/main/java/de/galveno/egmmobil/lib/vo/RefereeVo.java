/*
 * Holds one match official as plain data: two separate ids, name, contact details, a role id, two
 * flags, the appointer's contact details and an evaluation string. MatchVo keeps one of these as
 * its current official. Values come in through the full constructor or the setters and leave
 * through the getters unchanged.
 */
package de.galveno.egmmobil.lib.vo;

public class RefereeVo {

	private String matchOfficialId;
	private String refereeId;
	private String firstname;
	private String lastname;
	private String phoneNumber;
	private String email;
	/**
	 * roleId is an Integer, so it can be null, and unboxing a null result into an int throws
	 * NullPointerException.
	 */
	private Integer roleId;
	/**
	 * Both flags are false after the no-argument constructor, and this class does not derive them
	 * from the other fields.
	 */
	private boolean confirmed;
	private boolean currentUser;
	private String appointerPhoneNumber;
	private String appointerPhoneEmail;

	private String evaluation;

	/**
	 * The no-argument constructor leaves every field null or false, for filling through setters.
	 */
	public RefereeVo() {
		super();
	}

	/**
	 * The parameter appointerEmail is stored in the field appointerPhoneEmail, which
	 * getAppointerPhoneEmail returns. The ids, names and contacts are all Strings, so swapped
	 * arguments compile unnoticed.
	 */
	public RefereeVo(String matchOfficialId, String refereeId, String firstname,
					 String lastname, String phoneNumber, String email, Integer roleId, boolean confirmed,
					 boolean currentUser, String appointerPhoneNumber, String appointerEmail,
					 String evaluation) {
		super();
		this.matchOfficialId = matchOfficialId;
		this.refereeId = refereeId;
		this.firstname = firstname;
		this.lastname = lastname;
		this.phoneNumber = phoneNumber;
		this.email = email;
		this.roleId = roleId;
		this.confirmed = confirmed;
		this.currentUser = currentUser;
		this.appointerPhoneNumber = appointerPhoneNumber;
		this.appointerPhoneEmail = appointerEmail;
		this.evaluation = evaluation;
	}

	public String getMatchOfficialId() {
		return matchOfficialId;
	}

	public void setMatchOfficialId(String matchOfficialId) {
		this.matchOfficialId = matchOfficialId;
	}

	public String getRefereeId() {
		return refereeId;
	}

	public void setRefereeId(String refereeId) {
		this.refereeId = refereeId;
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public boolean isCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(boolean currentUser) {
		this.currentUser = currentUser;
	}

	public String getAppointerPhoneNumber() {
		return appointerPhoneNumber;
	}

	public void setAppointerPhoneNumber(String appointerPhoneNumber) {
		this.appointerPhoneNumber = appointerPhoneNumber;
	}

	public String getAppointerPhoneEmail() {
		return appointerPhoneEmail;
	}

	public void setAppointerPhoneEmail(String appointerPhoneEmail) {
		this.appointerPhoneEmail = appointerPhoneEmail;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
}
