/*
 * Holds a city's letter and name; the hospital screen lists and queries cities by name.
 */
package com.weldenia.babyshow.model;

/**
 * A city of the hospital list.
 */
public class City {
	private String letter;
	private String name;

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
}
