/*
 * Orders SortModel items by sort letters: "@" sorts first, "#" and null sort last, and the rest
 * compare as plain strings.
 */
package com.example.androidwidgetlibrary.sortlistview;

import java.util.Comparator;

/**
 * 按分组字母排序：“@”在最前，“#”在最后，其余按字母
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		return rank(o1.getSortLetters()).compareTo(rank(o2.getSortLetters()));
	}

	private static String rank(String letters) {
		if (letters == null || letters.equals("#")) {
			return "\uffff";
		}
		if (letters.equals("@")) {
			return "";
		}
		return letters;
	}
}
