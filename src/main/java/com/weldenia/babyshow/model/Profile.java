/*
 * Holds the baby's profile as plain string fields; dates stay text and are never parsed here.
 */
package com.weldenia.babyshow.model;

/**
 * The baby's profile; birth and startTime in yyyy年MM月dd日 form.
 */
public class Profile {
	/**
	 * A string id; the launcher loads the profile whose id is "1".
	 */
	private String id;
	private String email;
	private String startTime;
	private String name;
	/**
	 * Stored as given; no allowed values are checked here.
	 */
	private String gender;
	private String birth;
	/**
	 * Has a setter but no getter in this type.
	 */
	private String synced;
	private String avatar;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setSynced(String synced) {
		this.synced = synced;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
