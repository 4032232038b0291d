/*
 * Holds one bullet-point record as twelve boxed fields, each with a plain getter and setter.
 * Nothing here validates, copies or derives anything, so every value comes back exactly as it was
 * set. Any field may be null. Same-package code can also read and write the fields directly,
 * bypassing the setters.
 */
package com.garsalor.diigomodule.database.model;

public class BulletPoint {
	/**
	 * The fields have package access, so classes in this package can change them without going
	 * through the setters below.
	 */
	Long id;
	String content;
	String desc;
	Boolean expand;
	Double position;
	String extra;
	Long parentId;
	Long created_at_utc;
	Long updated_at_utc;
	Integer contributor_id;
	Integer status;
	Integer outlinerId;

	
	/**
	 * Takes the values in field order. content and desc are adjacent Strings, and created_at_utc
	 * and updated_at_utc are adjacent Longs, so swapping either pair still compiles.
	 */
	public BulletPoint(Long id,String content,String desc ,Boolean expand,Double position,String extra,Long parentId,Long created_at_utc,Long updated_at_utc,Integer contributor_id,Integer status,Integer outlinerId){
		this.id=id;
		this.content = content;
		this.desc =desc;
		this.expand = expand;
		this.position = position;
		this.extra = extra;
		this.parentId = parentId;
		this.created_at_utc = created_at_utc;
		this.updated_at_utc = updated_at_utc;
		this.contributor_id = contributor_id;
		this.status = status;
		this.outlinerId = outlinerId;
	}

	/**
	 * Leaves all twelve fields null, id included, until the setters fill them.
	 */
	public BulletPoint(){}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Returns a Boolean that can be null, so writing `if (bp.getExpand())` throws
	 * NullPointerException when unboxing an unset value.
	 */
	public Boolean getExpand() {
		return expand;
	}

	public void setExpand(Boolean expand) {
		this.expand = expand;
	}

	public Double getPosition() {
		return position;
	}

	public void setPosition(Double position) {
		this.position = position;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Long getCreated_at_utc() {
		return created_at_utc;
	}

	public void setCreated_at_utc(Long created_at_utc) {
		this.created_at_utc = created_at_utc;
	}

	public Long getUpdated_at_utc() {
		return updated_at_utc;
	}

	public void setUpdated_at_utc(Long updated_at_utc) {
		this.updated_at_utc = updated_at_utc;
	}

	public Integer getContributor_id() {
		return contributor_id;
	}

	public void setContributor_id(Integer contributor_id) {
		this.contributor_id = contributor_id;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getOutlinerId() {
		return outlinerId;
	}

	public void setOutlinerId(Integer outlinerId) {
		this.outlinerId = outlinerId;
	}
	

	
}
