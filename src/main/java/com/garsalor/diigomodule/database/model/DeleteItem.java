package com.garsalor.diigomodule.database.model;

/**
 * A deletion still to be sent to the server, keyed by server_id. link_id and type say what was
 * deleted; every field may be null.
 */
public class DeleteItem {
	Long server_id;
	Long link_id;
	String type;

	public DeleteItem(Long server_id, Long link_id, String type) {
		this.server_id = server_id;
		this.link_id = link_id;
		this.type = type;
	}

	public Long getServer_id() {
		return server_id;
	}

	public void setServer_id(Long server_id) {
		this.server_id = server_id;
	}

	public Long getLink_id() {
		return link_id;
	}

	public void setLink_id(Long link_id) {
		this.link_id = link_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
