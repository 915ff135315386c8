package com.android.fm.lock.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音(不带声调，字间以空格分隔)，非汉字原样保留
 */
public class PinYin {

	private static Transliterator transliterator;

	public static synchronized String getPinYin(String source) {
		if (source == null) {
			return "";
		}
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(source);
	}
}
