/*
 * Stores a few app values in the default shared preferences, one key and one getter and setter
 * pair each. Every setter writes with commit, so the value is on disk when it returns, and every
 * getter gives a fixed default until the first save.
 */
package com.home.qori.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default preferences: the launch count, the drawer's current section,
 * the day of the last settings refresh (ActivitySplash.toJulianDate), the SoundCloud API key from
 * the settings (null until saved) and whether videos play in YoutubePlay.
 */
public class GamePreferences {
	/**
	 * Stored key names; renaming one loses the value already saved under it.
	 */
	private static final String NUM_GAME_LAUNCH = "NumGameLaunch";
	private static final String CURRENT_FRAGMENT = "CurrentFragment";
	private static final String LAST_DATE_AD_SHOWN = "LastDateAdShown";
	private static final String CURRENT_API = "CurrentApi";
	private static final String IS_PLAYER_API = "IsPlayerApi";

	private static SharedPreferences prefs(Context context) {
		// The application context gives the same preferences file whichever activity or service
		// passes its own.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static int restoreNumGameLaunch(Context context) {
		return prefs(context).getInt(NUM_GAME_LAUNCH, 0);
	}

	public static void saveNumGameLaunch(Context context, int count) {
		// commit runs on the calling thread; its success result is not checked.
		prefs(context).edit().putInt(NUM_GAME_LAUNCH, count).commit();
	}

	public static int restoreCurrentFragment(Context context) {
		// 0, the first drawer section, before any save.
		return prefs(context).getInt(CURRENT_FRAGMENT, 0);
	}

	public static void saveCurrentFragment(Context context, int position) {
		prefs(context).edit().putInt(CURRENT_FRAGMENT, position).commit();
	}

	public static int restoreLastDateAdShown(Context context) {
		return prefs(context).getInt(LAST_DATE_AD_SHOWN, 0);
	}

	public static void saveLastDateAdShown(Context context, int day) {
		prefs(context).edit().putInt(LAST_DATE_AD_SHOWN, day).commit();
	}

	public static String restoreCurrentApi(Context context) {
		// null until the key has been saved.
		return prefs(context).getString(CURRENT_API, null);
	}

	public static void saveCurrentApi(Context context, String apiKey) {
		prefs(context).edit().putString(CURRENT_API, apiKey).commit();
	}

	public static boolean restoreIsPlayerApi(Context context) {
		return prefs(context).getBoolean(IS_PLAYER_API, false);
	}

	public static void saveIsPlayerApi(Context context, boolean isPlayerApi) {
		prefs(context).edit().putBoolean(IS_PLAYER_API, isPlayerApi).commit();
	}
}
