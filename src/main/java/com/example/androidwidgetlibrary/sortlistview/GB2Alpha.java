/*
 * Maps each character to the first letter of what CharacterParser.convert returns. A Han character
 * gives its pinyin initial; anything else gives itself lowercased. The result always has the same
 * length as the input.
 */
package com.example.androidwidgetlibrary.sortlistview;

/**
 * 取拼音首字母：每个汉字换成其拼音的首字母（小写），英文字母转小写，其他字符原样保留，
 * 如“张三”为 "zs"。
 */
public class GB2Alpha {

	private static GB2Alpha instance;

	public static synchronized GB2Alpha getInstance() {
		if (instance == null) {
			instance = new GB2Alpha();
		}
		return instance;
	}

	private char Char2Alpha(char c) {
		String spell = CharacterParser.getInstance().convert(c);
		// An empty transliteration falls back to the character itself.
		if (spell.length() == 0) {
			return c;
		}
		return Character.toLowerCase(spell.charAt(0));
	}

	public String String2Alpha(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append(Char2Alpha(str.charAt(i)));
		}
		return sb.toString();
	}
}
