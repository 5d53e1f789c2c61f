/*
 * Holds one brand news article as string fields, with no parsing or checks; the title field is
 * named tittle and its accessors follow that spelling.
 */
package com.weldenia.babyshow.model;

/**
 * One brand news article.
 */
public class BroadcastBean {
	private String id;
	/**
	 * Has a setter but no getter in this type.
	 */
	private String catid;
	private String tittle;
	/**
	 * A plain string; no date format is enforced here.
	 */
	private String time;
	private String message;
	/**
	 * Two separate image address strings; either one may be null, because nothing here sets a
	 * default.
	 */
	private String smallImageUrl;
	private String imageUrl;
	private String source;
	/**
	 * Plain id strings, kept as given, like id.
	 */
	private String previd;
	private String nextid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getTittle() {
		return tittle;
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPrevid() {
		return previd;
	}

	public void setPrevid(String previd) {
		this.previd = previd;
	}

	public String getNextid() {
		return nextid;
	}

	public void setNextid(String nextid) {
		this.nextid = nextid;
	}
}
