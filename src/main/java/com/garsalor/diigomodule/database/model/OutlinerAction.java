package com.garsalor.diigomodule.database.model;

/**
 * A bullet-point action of an outliner, keyed by action_id. data holds the action's JSON and
 * status its upload state. Every field is boxed and may be null.
 */
public class OutlinerAction {
	Long action_id;
	Integer outliner_id;
	Integer contributor_id;
	Integer status;
	String data;

	public OutlinerAction(Long action_id, Integer outliner_id, Integer contributor_id, Integer status, String data) {
		this.action_id = action_id;
		this.outliner_id = outliner_id;
		this.contributor_id = contributor_id;
		this.status = status;
		this.data = data;
	}

	public Long getAction_id() {
		return action_id;
	}

	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}

	public Integer getOutliner_id() {
		return outliner_id;
	}

	public void setOutliner_id(Integer outliner_id) {
		this.outliner_id = outliner_id;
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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
