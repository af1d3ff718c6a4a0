/*
 * Stores small settings in one private SharedPreferences file and resolves a directory for
 * temporary gifs. Every put commits synchronously, and getters fall back to null, -1 or false
 * unless a default is given. Preferences come from the application instance and need no setup, but
 * init must run before getTmpGifDir, which derives its path from externalPath.
 */
package com.seldato.iview.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.seldato.iview.MyApplication;

import java.io.File;

public class LocalData {
	private static final String PREF_NAME = "crazy_view";
	private static String externalPath;

	public final static String SHOW_ADS = "show_ads";
	/**
	 * Joined with a category url, giving one last-viewed group key per category.
	 */
	private static final String LAST_VIEW ="last_view_";

	public static void init(Context context) {
		File file = context.getExternalFilesDir(null);
		// With no external storage, externalPath falls back to the internal files directory.
		if (file != null && file.exists()) {
			// The trailing slash marks a directory path that getTmpGifDir walks up from.
			externalPath = file.getAbsolutePath() + "/";
		} else {
			Log.e("LocalData", "External Path not Found!");
			externalPath = context.getFilesDir().getAbsolutePath() + "/";
		}
	}

	private static SharedPreferences getPreference() {

		return MyApplication
				.getInstance()
				.getApplicationContext()
				.getSharedPreferences(PREF_NAME,
						Context.MODE_PRIVATE);
	}

	public static void put(String key, String value) {
		// commit writes synchronously and its boolean result is ignored.
		getPreference().edit().putString(key, value).commit();
	}

	public static void put(String key, int value) {
		getPreference().edit().putInt(key, value).commit();
	}

	public static void put(String key, boolean value) {
		getPreference().edit().putBoolean(key, value).commit();
	}

	public static String getString(String key) {
		return getPreference().getString(key, null);
	}

	public static String getString(String key, String def) {
		return getPreference().getString(key, def);
	}

	public static int getInt(String key) {
		return getPreference().getInt(key, -1);
	}

	public static int getInt(String key, int def) {
		return getPreference().getInt(key, def);
	}

	public static boolean getBoolean(String key) {
		return getPreference().getBoolean(key, false);
	}

	public static boolean getBoolean(String key,boolean def) {
		return getPreference().getBoolean(key, def);
	}

	/**
	 * Uses the parent of the files directory in externalPath; "/a/files/" gives "/a/tmp/".
	 */
	public static File getTmpGifDir() {
		File file = new File(externalPath);
		String path = file.getParent();
		String gifPath = path + "/tmp/";
		file = new File(gifPath);
		// Creates the directory and any missing parents only when absent.
		if (!file.exists() || !file.isDirectory())
			file.mkdirs();
		return file;
	}
	
	/**
	 * Records the last group opened in a category for getLastView to read back.
	 */
	public static void setLastView(String baseCategoryUrl,String lastGroupUrl){
		put(LAST_VIEW+baseCategoryUrl, lastGroupUrl);
	}

	public static String getLastView(String baseCategoryUrl){
		// An empty string means no group was recorded.
		return getString(LAST_VIEW+baseCategoryUrl,"");
	}

}
