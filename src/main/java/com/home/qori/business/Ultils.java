package com.home.qori.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Small helpers: the network check, title capitalisation, and the conversions between playback
 * milliseconds, the 0 to 100 seek bar and the shown time.
 */
public class Ultils {

	/**
	 * True when a network is connected or connecting.
	 */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * Upper-cases the first letter of each space-separated word and keeps the rest, e.g.
	 * "rahmatun lil alamin" gives "Rahmatun Lil Alamin".
	 */
	public static String capitalizeds(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		boolean wordStart = true;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				wordStart = true;
				sb.append(c);
			} else if (wordStart) {
				sb.append(Character.toUpperCase(c));
				wordStart = false;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The seek bar position (0 to 100) for the current position of a track, both in
	 * milliseconds; 0 when the total is not known yet.
	 */
	public static int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0 || currentDuration <= 0) {
			return 0;
		}
		if (currentDuration >= totalDuration) {
			return 100;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	/**
	 * The position in milliseconds that a seek bar position (0 to 100) stands for.
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		int p = Math.max(0, Math.min(100, progress));
		return (int) ((long) p * totalDuration / 100);
	}

	/**
	 * Milliseconds as "mm:ss", with the hours in front from one hour on ("hh:mm:ss"), e.g.
	 * 65000 gives "01:05" and 3725000 gives "01:02:05".
	 */
	public static String Timer(long milliseconds) {
		if (milliseconds < 0) {
			milliseconds = 0;
		}
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
