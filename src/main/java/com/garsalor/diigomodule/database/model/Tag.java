package com.garsalor.diigomodule.database.model;

/**
 * A tag of the user's tag cloud, keyed by its name. count is how many items carry it and letter
 * is the index letter it is listed under ("#" for names not starting with a letter).
 */
public class Tag {
	String name;
	Integer count;
	String letter;

	public Tag(String name, Integer count, String letter) {
		this.name = name;
		this.count = count;
		this.letter = letter;
	}

	public Tag() {}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

}
