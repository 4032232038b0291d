package com.garsalor.diigomodule.database.model;

/**
 * An outliner of the user, keyed by its server id. action_id is the highest action saved for it
 * and isSelect the list's selection mark. Every field is boxed and may be null.
 */
public class Outliner {
	Long id;
	String title;
	Long updateTime;
	Integer action_id;
	Boolean isSelect;

	public Outliner(Long id, String title, Long updateTime, Integer action_id, Boolean isSelect) {
		this.id = id;
		this.title = title;
		this.updateTime = updateTime;
		this.action_id = action_id;
		this.isSelect = isSelect;
	}

	public Outliner() {}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public Integer getAction_id() {
		return action_id;
	}

	public void setAction_id(Integer action_id) {
		this.action_id = action_id;
	}

	public Boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(Boolean isSelect) {
		this.isSelect = isSelect;
	}

}
