package com.home.qori.business;

import android.content.Context;

/**
 * Gives SoundCloudActivity its client id: the SoundCloud API key that the splash saved from the
 * app's settings (null until the settings were fetched once).
 */
public class ManagementURL {
	private final Context context;

	public ManagementURL(Context context) {
		this.context = context;
	}

	public String AESDecStringText12() {
		return GamePreferences.restoreCurrentApi(context);
	}

	public String AESDecStringText13() {
		return GamePreferences.restoreCurrentApi(context);
	}
}
