/*
 * Holds the drawing settings of one chart line as plain fields.
 */
package com.weldenia.babyshow.line;

/**
 * Colour, point image type, stroke width and point radius of one chart line.
 */
public class LineConfigure {
	private int lineColor;
	private int pointType;
	/**
	 * Only lineColor and pointType have setters, so every instance keeps a stroke width of 3 and a
	 * point radius of 10.
	 */
	private int lineStrokeWidth = 3;
	private float pointR = 10;

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public int getPointType() {
		return pointType;
	}

	public void setPointType(int pointType) {
		this.pointType = pointType;
	}

	public int getLineStrokeWidth() {
		return lineStrokeWidth;
	}

	public float getPointR() {
		return pointR;
	}
}
