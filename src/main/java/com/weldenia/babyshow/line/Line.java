/*
 * Holds one drawable line. getPoints returns the stored list itself, and setPoints keeps the given
 * list, so a caller's later changes show up in the line.
 */
package com.weldenia.babyshow.line;

import java.util.List;

/**
 * One line as MyCanvas draws it: points in chart coordinates and its paint settings.
 */
public class Line {
	private List<Point> points;
	private int color;
	private int strokeWidth;
	private int type;
	/**
	 * Defaults to false, so a line is solid unless this is set.
	 */
	private boolean dottedLine;

	public List<Point> getPoints() {
		return points;
	}

	public void setPoints(List<Point> points) {
		this.points = points;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isDottedLine() {
		return dottedLine;
	}

	public void setDottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
	}
}
