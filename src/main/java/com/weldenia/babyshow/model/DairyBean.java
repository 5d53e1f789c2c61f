/*
 * Holds one diary entry as plain string fields, with no validation.
 */
package com.weldenia.babyshow.model;

/**
 * One diary entry; title holds its date.
 */
public class DairyBean {
	private String id;
	private String title;
	private String type;
	private String content;
	/**
	 * The three media fields default to null, so an entry without a picture, GIF or voice note
	 * leaves that field null.
	 */
	private String picture;
	private String gif;
	private String audio;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getGif() {
		return gif;
	}

	public void setGif(String gif) {
		this.gif = gif;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
}
