/*
 * Holds the result of one policy criterion: an id, the criterion text, a compliance flag and a
 * limit of any type. It has no setters, so the values are fixed by the four-argument constructor.
 */
package de.galveno.egmmobil.lib.vo;

public class PolicyCriterionMessageVo {

	private String criterionId;
	private Object limit;
	private String criterion;
	private boolean compliant;

	public PolicyCriterionMessageVo() {
	}
	public PolicyCriterionMessageVo(String criterionId, String criterion,
			boolean compliant, Object limit) {
		this.criterionId = criterionId;
		this.limit = limit;
		this.criterion = criterion;
		this.compliant = compliant;
	}

	public String getCriterionId() {
		return criterionId;
	}

	public Object getLimit() {
		return limit;
	}

	public boolean isCompliant() {
		return compliant;
	}

	public String getCriterion() {
		return criterion;
	}
}
