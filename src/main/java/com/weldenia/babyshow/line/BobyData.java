/*
 * Holds one chart sample as plain fields, with no checks or conversion: the day, the value on that
 * day, its unit text and the reference value.
 */
package com.weldenia.babyshow.line;

/**
 * One measured or reference value at a day after birth, with the reference value for that day.
 */
public class BobyData {
	private int dayNumber;
	/**
	 * The value and its reference value are kept side by side, so a caller gets both for the same
	 * day from one object.
	 */
	private float data;
	private String unit;
	private float standardData;

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public float getData() {
		return data;
	}

	public void setData(float data) {
		this.data = data;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getStandardData() {
		return standardData;
	}

	public void setStandardData(float standardData) {
		this.standardData = standardData;
	}
}
