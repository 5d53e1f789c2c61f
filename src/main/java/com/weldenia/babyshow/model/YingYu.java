/*
 * A plain data holder for one dictionary entry: eight string fields, each set and read through its
 * accessor with no checks, so any field stays null until it is set.
 */
package com.weldenia.babyshow.model;

/**
 * One dictionary entry.
 */
public class YingYu {
	/**
	 * PinyinComparator orders entries by this value first, comparing with String.compareTo, and
	 * looks at name only when two letters are equal.
	 */
	private String letter;
	private String name;
	private String categories;
	private String definition;
	private String story;
	private String comment;
	private String solution;
	private String tips;

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getStory() {
		return story;
	}

	public void setStory(String story) {
		this.story = story;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}
}
