/*
 * Turns Chinese text into toneless lowercase pinyin one character at a time. It uses one shared
 * ICU Transliterator chain that goes Han to Latin, then to ASCII, then to lowercase. GB2Alpha
 * builds its initials on convert, which needs android.icu, available from API 24.
 */
package com.example.androidwidgetlibrary.sortlistview;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音：每个汉字换成不带声调的小写拼音，其他字符原样保留，如“张三abc”为 "zhangsanabc"。
 * 用平台的 ICU 转写（Han-Latin），多音字取常用读音。
 */
public class CharacterParser {

	private static CharacterParser instance;
	private final Transliterator transliterator;

	private CharacterParser() {
		// Built once and shared by every caller through the singleton.
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 一个汉字的拼音；不是汉字时为该字符本身
	 */
	String convert(char c) {
		// Characters outside Han, including surrogate halves, pass through unchanged.
		if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
			return String.valueOf(c);
		}
		// trim keeps only the syllable, with no surrounding whitespace.
		return transliterator.transliterate(String.valueOf(c)).trim();
	}

	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			sb.append(convert(chs.charAt(i)));
		}
		return sb.toString();
	}
}
