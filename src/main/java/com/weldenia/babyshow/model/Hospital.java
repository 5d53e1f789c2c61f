/*
 * Holds a hospital's name, address, phone and position; the hospital list reads all of these to
 * build a row and its distance.
 */
package com.weldenia.babyshow.model;

/**
 * A hospital with its position.
 */
public class Hospital {
	/**
	 * Has a setter but no getter in this type.
	 */
	private String id;
	private String chineseName;
	private String address;
	private String tel;
	/**
	 * Degrees as doubles, passed together with the longitude to the distance calculation.
	 */
	private double latitude;
	private double longitude;

	public void setId(String id) {
		this.id = id;
	}

	public String getChineseName() {
		return chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
