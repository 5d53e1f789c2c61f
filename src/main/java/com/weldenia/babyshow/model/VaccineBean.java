/*
 * Holds one vaccine of the schedule as plain string fields.
 */
package com.weldenia.babyshow.model;

/**
 * One vaccine of the schedule; time is the "years-months-days" offset from birth.
 */
public class VaccineBean {
	private String id;
	/**
	 * The raw offset from birth in the form given above.
	 */
	private String time;
	/**
	 * The text shown in the vaccine list, kept apart from the raw offset in time.
	 */
	private String displayTime;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
