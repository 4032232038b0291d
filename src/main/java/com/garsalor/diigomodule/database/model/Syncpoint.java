/*
 * Pairs a Long id with a syncpoint string through plain accessors; both stay null after the
 * no-argument constructor.
 */
package com.garsalor.diigomodule.database.model;

public class Syncpoint {
	Long id;
	String syncpoint;
	public Syncpoint(Long id,String syncpoint){
		this.id=id;
		this.syncpoint=syncpoint;
	}

	public Syncpoint(){}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSyncpoint() {
		return syncpoint;
	}

	public void setSyncpoint(String syncpoint) {
		this.syncpoint = syncpoint;
	}
	

	
}
