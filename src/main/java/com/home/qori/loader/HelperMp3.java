/*
 * Finds mp3 files and storage roots on the device and turns found files into DataMp3 playlist
 * items. getPlayList walks a folder tree and returns one map per mp3 with "file_path" and
 * "file_name" keys. addPlayList reads each map's "file_path" through MediaMetadataRetriever to
 * fill a DataMp3 list, so its input is normally getPlayList's output. getStorageDirectories
 * derives candidate roots from environment variables, while getExternalStorageDirectories asks the
 * Context and the mount table for removable card roots; getSD only logs readable folders beside
 * the primary external storage.
 */
package com.home.qori.loader;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;
import android.util.Log;

import com.home.qori.models.DataMp3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class HelperMp3 {
	private static final String LOG_TAG = "LOG FILE";
	private static final Pattern DIR_SEPORATOR = Pattern.compile("/");

	/**
	 * Builds one DataMp3 per map, in input order, with the list index as its id. Title and name
	 * both come from the title tag and uploader from the artist tag, so a file without those tags
	 * gives whatever extractMetadata returns for them. A failure in setDataSource is not caught
	 * here, so one unreadable path ends the whole call.
	 */
	public static ArrayList<DataMp3> addPlayList(
			ArrayList<HashMap<String, String>> listExternal) {
		ArrayList<DataMp3> list = new ArrayList<DataMp3>();
		int x = 0;
		while (x < listExternal.size()) {

			DataMp3 item = new DataMp3();
			MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
			// Appending "" turns a missing "file_path" entry into the text "null" instead of
			// passing a null argument.
			metaRetriver.setDataSource(listExternal.get(x).get("file_path") + "");

			item.setId(x);
			item.setTitle(metaRetriver
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
			item.setName(metaRetriver
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
			item.setPath(listExternal.get(x).get("file_path") + "");
			item.setLink(listExternal.get(x).get("file_path") + "");
			item.setDownloadPath("");
			item.setImageLink("");
			item.setUploader(metaRetriver
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
			// The catch is needed because release is declared to throw the checked IOException; a
			// failed release is ignored and the item is still added.
			try {
				metaRetriver.release();
			} catch (IOException e) {
			}
			item.setPlayBackCount("");
			// The -1 and the empty strings fill fields that a file found on local storage does not
			// provide here.
			item.setTagLirik(-1);
			list.add(item);
			x++;
		}
		return list;
	}

	// collects the mp3 files below the given folder, recursively
	public static ArrayList<HashMap<String, String>> getPlayList(
			String rootPath) {
		// Returns null on any exception, including a root that cannot be listed. A subfolder that
		// gives null is skipped, and the scan goes on with the remaining entries of this folder.
		ArrayList<HashMap<String, String>> fileList = new ArrayList<HashMap<String, String>>();
		Log.d("debug", rootPath);
		try {
			File rootFolder = new File(rootPath);
			File[] files = rootFolder.listFiles(); // null for unreadable paths; the NPE is caught below
			for (File file : files) {
				Log.d("debug", file.getPath());
				if (file.isDirectory()) {
					if (getPlayList(file.getAbsolutePath()) != null) {
						fileList.addAll(getPlayList(file.getAbsolutePath()));
					} else {
						continue;
					}
				} else if (file.getName().toLowerCase().endsWith(".mp3")) {
					HashMap<String, String> song = new HashMap<String, String>();
					song.put("file_path", file.getAbsolutePath());
					song.put("file_name", file.getName());
					fileList.add(song);
				}
			}
			return fileList;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns candidate storage roots with no duplicates and in no set order, since they are
	 * gathered in a HashSet. Example: with EMULATED_STORAGE_TARGET "/storage/emulated" and an
	 * external directory of "/storage/emulated/0" on API 17 or later, the result holds
	 * "/storage/emulated/0" plus each SECONDARY_STORAGE entry.
	 */
	public static String[] getStorageDirectories() {
		// Final set of paths
		final Set<String> rv = new HashSet<String>();
		// Primary physical SD-CARD (not emulated)
		final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
		// All Secondary SD-CARDs (all exclude primary) separated by
		// ":"
		final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
		// Primary emulated SD-CARD
		final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
		if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
			// Device has physical external storage; use plain paths.
			if (TextUtils.isEmpty(rawExternalStorage)) {
				// Neither variable is set, so a fixed conventional path is used.
				rv.add("/storage/sdcard0");
			} else {
				rv.add(rawExternalStorage);
			}
		} else {
			// Device has emulated storage; external storage paths should
			// have
			// userId burned into them.
			final String rawUserId;
			// Before API 17 no user id is taken from the path, so the emulated target is added on
			// its own.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				rawUserId = "";
			} else {
				final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				final String[] folders = DIR_SEPORATOR.split(path);
				final String lastFolder = folders[folders.length - 1];
				boolean isDigit = false;
				try {
					// Only a numeric last folder counts as a user id; "sdcard0" or an empty last
					// part throws here and leaves the id empty.
					Integer.valueOf(lastFolder);
					isDigit = true;
				} catch (NumberFormatException ignored) {
				}
				rawUserId = isDigit ? lastFolder : "";
			}
			// /storage/emulated/0[1,2,...]
			if (TextUtils.isEmpty(rawUserId)) {
				rv.add(rawEmulatedStorageTarget);
			} else {
				rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
			}
		}
		// Add all secondary storages
		if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
			// All Secondary SD-CARDs splited into array
			final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
			// File.pathSeparator is ":" on Android, so "/a:/b" adds "/a" and "/b".
			Collections.addAll(rv, rawSecondaryStorages);
		}
		return rv.toArray(new String[rv.size()]);
	}

	/**
	 * Returns the roots of removable cards, first from the app's external files directories and,
	 * if that finds none, from the mount table, then drops entries whose names do not look like a
	 * card. An empty array comes back when nothing passes.
	 */
	public String[] getExternalStorageDirectories(Context context) {

		List<String> results = new ArrayList<String>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			File[] externalDirs = ContextCompat.getExternalFilesDirs(context, null);

			for (int i = 0; i < externalDirs.length; ++i) {
				File file = externalDirs[i];
				String applicationSpecificAbsolutePath = file.getPath();
				// Cutting at "/Android" turns "/storage/1a2b-3c4d/Android/data/pkg/files" into the
				// volume root "/storage/1a2b-3c4d".
				String rootExtPath = applicationSpecificAbsolutePath.split("/Android")[0];

				boolean addPath = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// On API 21 and later only volumes reported removable are kept; on API 19 and
					// 20 any mounted volume is kept.
					addPath = Environment.isExternalStorageRemovable(file);
				} else {
					addPath = Environment.MEDIA_MOUNTED.equals(
							EnvironmentCompat.getStorageState(file));
				}

				if (addPath) {
					results.add(rootExtPath);
				}
			}
		}
		if (results.isEmpty()) { // Method 2 for all versions
			String output = "";
			try {
				final Process process = new ProcessBuilder()
						.command("sh", "-c", "mount | grep /dev/block/vold")
						.redirectErrorStream(true)
						.start();
				// Waiting first means the output is read after the shell exits; any failure is
				// printed and leaves output empty, which skips the parsing below.
				process.waitFor();
				final InputStream is = process.getInputStream();
				final byte[] buffer = new byte[1024];
				int read;
				while ((read = is.read(buffer)) != -1) {
					output = output + new String(buffer, 0, read);
				}
				is.close();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			if (!output.trim().isEmpty()) {
				String devicePoints[] = output.split("\n");
				for (String voldPoint : devicePoints) {
					// Takes the third space-separated field of each output line as the path.
					results.add(voldPoint.split(" ")[2]);
				}
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (int i = 0; i < results.size(); i++) {
				// On API 23 and later a card root must end in four hex digits, a dash and four hex
				// digits, so "/storage/1a2b-3c4d" stays and "/storage/emulated/0" is dropped.
				if (!results.get(i).toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
					Log.d(LOG_TAG, results.get(i) + " might not be extSDcard");
					// The post-decrement makes the next pass look again at the same index, which
					// now holds the element that followed the removed one.
					results.remove(i--);
				}
			}
		} else {
			for (int i = 0; i < results.size(); i++) {
				// Older versions keep only paths containing "ext" or "sdcard", in any letter case.
				if (!results.get(i).toLowerCase().contains("ext")
						&& !results.get(i).toLowerCase().contains("sdcard")) {
					Log.d(LOG_TAG, results.get(i) + " might not be extSDcard");
					results.remove(i--);
				}
			}
		}

		String[] storageDirectories = new String[results.size()];
		for (int i = 0; i < results.size(); ++i)
			storageDirectories[i] = results.get(i);

		return storageDirectories;
	}

	// get external storage
	public void getSD() {

		// Works only when the primary storage is mounted, read-write or read-only; otherwise it
		// does nothing.
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			File externalRoot = Environment.getExternalStorageDirectory();
			// The parent of the primary directory, such as "/storage/emulated" for
			// "/storage/emulated/0", is listed so its sibling folders are logged too.
			String externalRootPath = externalRoot.getParent();
			if (externalRootPath == null) {
				Log.d(LOG_TAG, "External Storage: " + externalRoot + "\n");
			} else {
				File externalRootDir = new File(externalRootPath);
				File[] files = externalRootDir.listFiles();
				// null when the parent cannot be listed, as is common on emulated storage
				if (files == null) {
					return;
				}
				for (File file : files) {
					if (file.isDirectory() && file.canRead()
							&& (file.listFiles().length > 0)) { // readable, non-empty directory
						Log.d(LOG_TAG, "External Storage: "
								+ file.getAbsolutePath() + "\n");
					}
				}
			}
		}
	}
}
