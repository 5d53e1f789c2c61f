/*
 * Holds one measurement as plain fields; the date stays text and is never parsed here.
 */
package com.weldenia.babyshow.model;

/**
 * One height and weight measurement; timeData in yyyy年MM月dd日 form.
 */
public class BodyMessage {
	private String uid;
	/**
	 * Kept as text in the form given above, so it has to be parsed before dates can be compared or
	 * subtracted.
	 */
	private String timeData;
	private float height;
	private float weight;
	/**
	 * Has a setter but no getter in this type.
	 */
	private String synced;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTimeData() {
		return timeData;
	}

	public void setTimeData(String timeData) {
		this.timeData = timeData;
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

	public void setSynced(String synced) {
		this.synced = synced;
	}
}
