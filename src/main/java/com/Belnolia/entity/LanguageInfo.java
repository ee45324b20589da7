/*
 * Reads the locale's language code once at construction, and each is* check compares it with a
 * two-letter code; a later locale change is not seen.
 */
package com.Belnolia.entity;

import android.content.Context;

import java.util.Locale;

/**
 * The language of the app's current locale.
 */
public class LanguageInfo {
	private String language;

	public LanguageInfo(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Falls back to the JVM default locale when the configuration holds none.
		if (locale == null) {
			locale = Locale.getDefault();
		}
		language = locale.getLanguage();
	}

	public boolean isZh() {
		return "zh".equals(language);
	}

	public boolean isDe() {
		return "de".equals(language);
	}

	public boolean isJa() {
		return "ja".equals(language);
	}
}
