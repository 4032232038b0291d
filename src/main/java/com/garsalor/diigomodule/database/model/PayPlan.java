/*
 * Holds one plan record keyed by a Long user_id: a plan name string, three Integer totals and five
 * Boolean flags, each with a plain getter and setter. No value is checked or derived, and any of
 * them may be null, for example after the no-argument constructor.
 */
package com.garsalor.diigomodule.database.model;

public class PayPlan {
	Long user_id;
	String premium_plan;
	Integer pdf_total;
	Integer image_total;
	Integer capture_total;
	Boolean canNewOutliner;
	Boolean canNewImage;
	Boolean canNewCapture;
	Boolean canNewPdf;
	Boolean canNewAnnotation;

	/**
	 * Takes the ten values in field order. The five Boolean flags are adjacent, so passing them in
	 * the wrong order still compiles and silently swaps their meanings.
	 */
	public PayPlan(Long user_id, String premium_plan, Integer pdf_total,
			Integer image_total, Integer capture_total, Boolean canNewOutliner,
			Boolean canNewImage, Boolean canNewCapture, Boolean canNewPdf,
			Boolean canNewAnnotation) {
		this.user_id = user_id;
		this.premium_plan = premium_plan;
		this.pdf_total = pdf_total;
		this.image_total = image_total;
		this.capture_total = capture_total;
		this.canNewOutliner = canNewOutliner;
		this.canNewImage = canNewImage;
		this.canNewCapture = canNewCapture;
		this.canNewPdf = canNewPdf;
		this.canNewAnnotation = canNewAnnotation;
	}
	
	/**
	 * Leaves user_id, the plan string, the totals and all five flags null.
	 */
	public PayPlan(){}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public String getPremium_plan() {
		return premium_plan;
	}

	public void setPremium_plan(String premium_plan) {
		this.premium_plan = premium_plan;
	}

	/**
	 * The totals are boxed Integers, so assigning an unset total to an int throws
	 * NullPointerException.
	 */
	public Integer getPdf_total() {
		return pdf_total;
	}

	public void setPdf_total(Integer pdf_total) {
		this.pdf_total = pdf_total;
	}

	public Integer getImage_total() {
		return image_total;
	}

	public void setImage_total(Integer image_total) {
		this.image_total = image_total;
	}

	public Integer getCapture_total() {
		return capture_total;
	}

	public void setCapture_total(Integer capture_total) {
		this.capture_total = capture_total;
	}

	/**
	 * Each can-flag getter returns a Boolean that may be null; using one directly as an if
	 * condition throws NullPointerException when the value was never set.
	 */
	public Boolean getCanNewOutliner() {
		return canNewOutliner;
	}

	public void setCanNewOutliner(Boolean canNewOutliner) {
		this.canNewOutliner = canNewOutliner;
	}

	public Boolean getCanNewImage() {
		return canNewImage;
	}

	public void setCanNewImage(Boolean canNewImage) {
		this.canNewImage = canNewImage;
	}

	public Boolean getCanNewCapture() {
		return canNewCapture;
	}

	public void setCanNewCapture(Boolean canNewCapture) {
		this.canNewCapture = canNewCapture;
	}

	public Boolean getCanNewPdf() {
		return canNewPdf;
	}

	public void setCanNewPdf(Boolean canNewPdf) {
		this.canNewPdf = canNewPdf;
	}

	public Boolean getCanNewAnnotation() {
		return canNewAnnotation;
	}

	public void setCanNewAnnotation(Boolean canNewAnnotation) {
		this.canNewAnnotation = canNewAnnotation;
	}
	
	
}
