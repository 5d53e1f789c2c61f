/*
 * Compares letters with String.compareTo, by char value and case-sensitive, and compares names
 * only when the letters are equal.
 */
package com.weldenia.babyshow.util;

import com.weldenia.babyshow.model.City;

import java.util.Comparator;

/**
 * Orders cities by their index letter, then by name.
 */
public class CityComparator implements Comparator<City> {
	public int compare(City a, City b) {
		int c = a.getLetter().compareTo(b.getLetter());
		return c != 0 ? c : a.getName().compareTo(b.getName());
	}
}
