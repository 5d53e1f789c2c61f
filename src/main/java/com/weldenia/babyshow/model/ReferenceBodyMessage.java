/*
 * Holds the reference height and weight for one day after birth.
 */
package com.weldenia.babyshow.model;

/**
 * One reference height and weight at a day after birth.
 */
public class ReferenceBodyMessage {
	/**
	 * A count of days after birth, not a calendar date.
	 */
	private int dayNumber;
	private float height;
	private float weight;

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
}
