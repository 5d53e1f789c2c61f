/*
 * Holds one chart point as plain fields, without any checks.
 */
package com.weldenia.babyshow.line;

/**
 * One chart point: x in pixels, y as a fraction of the axis height, and its popup texts.
 */
public class Point {
	private float x;
	/**
	 * Not in pixels, unlike x: 0.5 means half the axis height.
	 */
	private float y;
	/**
	 * Starts false for every new point until setShow is called.
	 */
	private boolean show;
	private String text;
	private String standardText;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getStandardText() {
		return standardText;
	}

	public void setStandardText(String standardText) {
		this.standardText = standardText;
	}
}
