/*
 * Holds chart axis geometry and styling as mutable defaults, read by ChartView and passed on to
 * the canvas it creates.
 */
package com.weldenia.babyshow.line;

import android.graphics.Color;

public class Axis {
	private float coordinateXWidth = 650;
	private float coordinateYHeight = 750;
	private float coordinateTextXPadding = 30;
	private float coordinateTextYPadding = 40;
	/**
	 * ChartView multiplies this by a per-type count to estimate the content width it scrolls
	 * within.
	 */
	private float coordinateXSpace = 100;
	/**
	 * Computed once from the default x spacing, 100 / 7 ≈ 14.29, so a later change to
	 * coordinateXSpace does not update it.
	 */
	private float coordinateYSpace = coordinateXSpace / 7;
	/**
	 * Applied as the background colour of the y-axis view.
	 */
	private int coordinateLineColor = Color.BLACK;
	/**
	 * ChartView casts this to int for the y-axis line width: 3 gives a 3-pixel line inside a
	 * wrapper (int)(3 / 2) + 1 = 2 wide.
	 */
	private float coordinateLineStrokeWidth = 3;
	
	public int getCoordinateLineColor() {
		return coordinateLineColor;
	}
	public void setCoordinateLineColor(int coordinateLineColor) {
		this.coordinateLineColor = coordinateLineColor;
	}
	public float getCoordinateLineStrokeWidth() {
		return coordinateLineStrokeWidth;
	}
	public void setCoordinateLineStrokeWidth(float coordinateLineStrokeWidth) {
		this.coordinateLineStrokeWidth = coordinateLineStrokeWidth;
	}
	public float getCoordinateXWidth() {
		return coordinateXWidth;
	}
	public void setCoordinateXWidth(float width) {
		this.coordinateXWidth = width;
	}
	public float getCoordinateYHeight() {
		return coordinateYHeight;
	}
	public void setCoordinateYHeight(float height) {
		this.coordinateYHeight = height;
	}
	public float getCoordinateTextXPadding() {
		return coordinateTextXPadding;
	}
	public void setCoordinateTextXPadding(float textxPadding) {
		this.coordinateTextXPadding = textxPadding;
	}
	public float getCoordinateTextYPadding() {
		return coordinateTextYPadding;
	}
	public void setCoordinateTextYPadding(float textyPadding) {
		this.coordinateTextYPadding = textyPadding;
	}
	public float getCoordinateXSpace() {
		return coordinateXSpace;
	}
	public void setCoordinateXSpace(float xSpace) {
		this.coordinateXSpace = xSpace;
	}
	public float getCoordinateYSpace() {
		return coordinateYSpace;
	}
	public void setCoordinateYSpace(float ySpace) {
		this.coordinateYSpace = ySpace;
	}
	
	
}
