/*
 * Compares YingYu letter strings by char value with String.compareTo, and names only when two
 * letters are equal, so entries group under their letter.
 */
package com.weldenia.babyshow.util;

import com.weldenia.babyshow.model.YingYu;

import java.util.Comparator;

/**
 * Orders dictionary entries by their pinyin letter, then by name.
 */
public class PinyinComparator implements Comparator<YingYu> {
	public int compare(YingYu a, YingYu b) {
		int c = a.getLetter().compareTo(b.getLetter());
		return c != 0 ? c : a.getName().compareTo(b.getName());
	}
}
