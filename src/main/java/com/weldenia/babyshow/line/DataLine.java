/*
 * Groups one chart series: its data points, line configuration, dotted flag and y maximum, each
 * with plain accessors.
 */
package com.weldenia.babyshow.line;

import java.util.List;

public class DataLine {
	/**
	 * Package-private, so classes in this package can read it without the getter.
	 */
	List<BobyData> datalist;
	LineConfigure lineConfigure;
	private boolean isDottedLine; 
	private float y_max;
	public float getY_max() {
		return y_max;
	}
	public void setY_max(float max) {
		this.y_max = max;
	}
	public List<BobyData> getDatalist() {
		return datalist;
	}
	public void setDatalist(List<BobyData> datalist) {
		this.datalist = datalist;
	}
	public LineConfigure getLineConfigure() {
		return lineConfigure;
	}
	public void setLineConfigure(LineConfigure lineConfigure) {
		this.lineConfigure = lineConfigure;
	}
	public boolean isDottedLine() {
		return isDottedLine;
	}
	public void setDottedLine(boolean isDottedLine) {
		this.isDottedLine = isDottedLine;
	}

}
