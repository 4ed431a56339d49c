package com.sl.qmess.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. Creating an instance opens them for the static getters and setters, so
 * every screen and the receiver create one before their first read.
 */
public class MySharedPreferences {
	private static SharedPreferences preferences;

	public MySharedPreferences(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("qmess", Context.MODE_PRIVATE);
	}

	/** false when unset */
	public static boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public static void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/** empty when unset */
	public static String getString(String key) {
		return preferences.getString(key, "");
	}

	public static void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
