/*
 * Static helpers that read an app settings JSON file kept under the data_xml folder of the app
 * data directory, fetch text over HTTP, and turn JSON payloads into DataMp3, VideoItem, Channel
 * and ListCategory lists, plus a few formatting and device checks. The constructor stores a
 * Context in a static field. SaveStreamToAsset, getFileData_App and every settings getter built on
 * it, the fetchers that send a Referer, getScreenWidth and installedApps all read that field, so
 * one instance must be created before any of them is called. Settings arrive when
 * SaveStreamToAsset is called with the name data_app.txt; each getter then re-reads and re-parses
 * that file on every call. JSON errors are caught, so callers get null, false or whatever list was
 * built before the failure.
 */
package com.home.qori.business;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.home.qori.models.Channel;
import com.home.qori.models.DataMp3;
import com.home.qori.models.ListCategory;
import com.home.qori.models.VideoItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.format.ISOPeriodFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	// * unreserved : alphanum | mark
	// * mark : - _ . ! ~ * ' ( )
	// * reserved : ; / ? : @ & = + $ ,
	private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

	/**
	 * Shared by all instances and set only by the constructor. It stays null until the first
	 * JsonUtils is created, and each later construction replaces it.
	 */
	private static Context _context;
	private static final long K = 1024;
	private static final long M = K * K;
	private static final long G = M * K;
	private static final long T = G * K;

	public JsonUtils(Context context) {
		JsonUtils._context = context;
	}

	/**
	 * Copies the stream into dataDir/data_xml/filename, replacing any existing file. Both streams
	 * are closed afterwards, even when a read or write fails, so the caller must not reuse
	 * inputStream. mkdir creates only the last folder and relies on dataDir already existing.
	 */
	public static void SaveStreamToAsset(InputStream inputStream,
			String filename) throws IOException {

		String filepaths = _context.getApplicationInfo().dataDir + "/data_xml/"
				+ filename;

		File file = new File(_context.getApplicationInfo().dataDir
				+ "/data_xml/");
		if (!file.exists()) {
			file.mkdir();
		}

		OutputStream outputStream = new FileOutputStream(new File(filepaths));
		try {

			int read = 0;
			byte[] bytes = new byte[1024];

			while ((read = inputStream.read(bytes)) > 0) {
				outputStream.write(bytes, 0, read);
			}

			outputStream.flush();
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	public static String UriEncodeCustom(String uri) {

		return Uri.encode(uri, ALLOWED_URI_CHARS);
	}

	/**
	 * Picks the largest unit the value reaches and divides with long arithmetic, so the result is
	 * truncated, not rounded: 1536 gives "1 KB" and 5000000 gives "4 MB" (5000000 / 1048576 =
	 * 4.77). Only negative input reaches the final branch; for example, -5 gives "-5 Bytes".
	 */
	public static String bytesIntoHumanReadable(long bytes) {
		long kilobyte = 1024;
		long megabyte = kilobyte * 1024;
		long gigabyte = megabyte * 1024;
		long terabyte = gigabyte * 1024;

		if ((bytes >= 0) && (bytes < kilobyte)) {
			return bytes + " B";
		} else if ((bytes >= kilobyte) && (bytes < megabyte)) {
			return (bytes / kilobyte) + " KB";
		} else if ((bytes >= megabyte) && (bytes < gigabyte)) {
			return (bytes / megabyte) + " MB";
		} else if ((bytes >= gigabyte) && (bytes < terabyte)) {
			return (bytes / gigabyte) + " GB";
		} else if ((bytes >= terabyte)) {
			return (bytes / terabyte) + " TB";
		} else {
			return bytes + " Bytes";
		}
	}

	/**
	 * Turns only the three listed entities back into characters; other escapes such as &amp; or
	 * &quot; are left as they are.
	 */
	public static String cleanDataXml(String inputXml) {
		return inputXml.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&#x27;", "'");
	}

	/**
	 * The first pattern is greedy, so it removes everything from the first '(' to the last ')':
	 * "Song (Live) - A (Remix)" becomes "Song". The second, case-insensitive, drops a
	 * whitespace-delimited "feat" word and everything after it, so "Song Feat. X" becomes "Song".
	 * The unescaped dot means any single character after "feat" also matches.
	 */
	private static String cleanUpTitle(String title) {
		return title.replaceAll("\\(.*\\)", "").replaceAll("(?i)\\s+(feat|feat.)\\s+.*$", "").trim();
	}

	/**
	 * Reads the top-level api_key_soundcloud entry of the settings file. It returns null when the
	 * file is missing or unreadable, when the text is not valid JSON, or when the key is absent,
	 * since getString throws for a missing key.
	 */
	public static String getDataApiSoundCloud() {

		String allDataxml = getFileData_App();
		String url_api_sound = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {
					url_api_sound = json.getString("api_key_soundcloud");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return url_api_sound;

	}

	/**
	 * Same lookup as the other settings getters, one level down: banner_id inside the
	 * FB_iklan_data object. getJSONObject throws rather than returning null when the section is
	 * missing, so that case also ends in the catch with a null result.
	 */
	public static String getDataFB_banner_id() {

		String allDataxml = getFileData_App();
		String fb_banner_id = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {

					json = json.getJSONObject("FB_iklan_data");

					if (json != null) {
						fb_banner_id = json.getString("banner_id");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return fb_banner_id;

	}

	/**
	 * Reads banner_list from the FB_iklan_data section; null when the file, section or key is
	 * missing.
	 */
	public static String getDataFB_banner_list() {

		String allDataxml = getFileData_App();
		String fb_banner_list = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {

					json = json.getJSONObject("FB_iklan_data");

					if (json != null) {
						fb_banner_list = json.getString("banner_list");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return fb_banner_list;

	}

	/**
	 * Reads interestial_id from the FB_iklan_data section; null under the same conditions.
	 */
	public static String getDataFB_interestial_id() {

		String allDataxml = getFileData_App();
		String fb_interestial_id = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {

					json = json.getJSONObject("FB_iklan_data");

					if (json != null) {
						fb_interestial_id = json.getString("interestial_id");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return fb_interestial_id;

	}

	/**
	 * Parses the supplied text, not the settings file, and reads api_sound.kode_update. Any JSON
	 * failure is swallowed silently and yields null.
	 */
	public static String getDataTagUpdate(String xmlSt) {

		String updateCode = null;

		try {
			JSONObject json = new JSONObject(xmlSt);

			json = json.getJSONObject("api_sound");

			updateCode = json.getString("kode_update");
		} catch (JSONException e) {
		}

		return updateCode;

	}

	/**
	 * Builds one ListCategory per element of the Yt_Sub_Category array, with Title upper-cased and
	 * Kw_Search as the path. The catch sits outside the loop, so an element missing either key
	 * stops the loop, and the categories added before it are still returned. With no settings file
	 * the list is empty.
	 */
	public static ArrayList<ListCategory> getData_Yt_Sub_Category() {

		ArrayList<ListCategory> imageModels = new ArrayList<ListCategory>();

		String allDataxml = getFileData_App();

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {

					JSONArray subCategories = json.getJSONArray("Yt_Sub_Category");

					if (subCategories != null) {

						for (int i = 0; i < subCategories.length(); i++) {

							final JSONObject jsonData = subCategories.getJSONObject(i);
							final ListCategory imageModel = new ListCategory();

							imageModel.setTitle(jsonData.getString("Title")
									.toUpperCase());
							imageModel.setPath(jsonData.getString("Kw_Search"));

							imageModel.setUrlImage("");

							imageModels.add(imageModel);
						}

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return imageModels;
	}

	/**
	 * Reads banner_id from the Admob_iklan_data section; null when the file, section or key is
	 * missing.
	 */
	public static String getData_banner_id() {

		String allDataxml = getFileData_App();
		String banner_id = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {

					json = json.getJSONObject("Admob_iklan_data");

					if (json != null) {
						banner_id = json.getString("banner_id");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return banner_id;

	}

	/**
	 * Reads banner_list from the Admob_iklan_data section; null on any missing piece.
	 */
	public static String getData_banner_list() {

		String allDataxml = getFileData_App();
		String banner_list = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {

					json = json.getJSONObject("Admob_iklan_data");

					if (json != null) {
						banner_list = json.getString("banner_list");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return banner_list;

	}

	/**
	 * Reads interestial_id from the Admob_iklan_data section; null on any missing piece.
	 */
	public static String getData_interestial_id() {

		String allDataxml = getFileData_App();
		String interestial_id = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {

					json = json.getJSONObject("Admob_iklan_data");

					if (json != null) {
						interestial_id = json.getString("interestial_id");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return interestial_id;

	}

	/**
	 * Returns is_player_yt as text; a numeric value in the JSON is coerced to its string form by
	 * getString.
	 */
	public static String getData_isPlayerYT() {

		String allDataxml = getFileData_App();
		String is_player_yt = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {

					is_player_yt = json.getString("is_player_yt");

					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return is_player_yt;

	}

	/**
	 * True only when is_ads_facebook is exactly "1", so "true", "yes" or " 1" give false, as do a
	 * missing file or key.
	 */
	public static boolean getData_is_ads_facebook() {

		String allDataxml = getFileData_App();
		String is_ads_facebook = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {

					is_ads_facebook = json.getString("is_ads_facebook");

					if(is_ads_facebook!=null){
						return is_ads_facebook.equals("1");
						}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;

	}
	/**
	 * Reads native_id from the Admob_iklan_data section; null on any missing piece.
	 */
	public static String getData_native_id() {

		String allDataxml = getFileData_App();
		String native_id = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {

					json = json.getJSONObject("Admob_iklan_data");

					if (json != null) {
						native_id = json.getString("native_id");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return native_id;

	}

	/**
	 * Parses an ISO-8601 period and formats it with secondsToString: "PT1H2M5S" is 3725 seconds
	 * and gives "1:02:05". Unparseable text, or a period with years or months that
	 * toStandardSeconds cannot convert, leaves the default "00:00".
	 */
	private static String getDuration(String duration) {
		String reformattedDuration = "00:00";
		try {
			long duracion = ISOPeriodFormat.standard().parsePeriod(duration)
					.toStandardSeconds().getSeconds();

			try {
				reformattedDuration = secondsToString(duracion);

			} catch (Exception e) {
			}
		} catch (Exception e) {
		}

		return reformattedDuration;
	}

	/**
	 * Reads dataDir/data_xml/data_app.txt in full on every call, with no caching, so each settings
	 * getter pays for a file read and a parse. Returns null when the file does not exist or cannot
	 * be read.
	 */
	public static String getFileData_App() {

		File settingsFile = new File(_context.getApplicationInfo().dataDir
				+ "/data_xml/data_app.txt");

		if (settingsFile.exists()) {
			String settingsJson = openFileToString(settingsFile);

			if (settingsJson != null) {
				return settingsJson;
			}
		}

		return null;
	}

	/**
	 * True only when tab_SoundPage.TabSearch is exactly "1"; a missing file, section or key gives
	 * false.
	 */
	public static boolean getIsData_tabUtama_SoundPage() {

		String allDataxml = getFileData_App();
		String TabSearch = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {

					json = json.getJSONObject("tab_SoundPage");

					if (json != null) {
						TabSearch = json.getString("TabSearch");
						if(TabSearch!=null){
						return TabSearch.equals("1");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;

	}

	/**
	 * Reads KW_Search from the tab_SoundPage section; null on any missing piece.
	 */
	public static String getData_tabUtama_SoundPage_KW_Search() {

		String allDataxml = getFileData_App();
		String KW_Search = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {

					json = json.getJSONObject("tab_SoundPage");

					if (json != null) {
						KW_Search = json.getString("KW_Search");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return KW_Search;

	}

	/**
	 * Downloads the whole body before returning, so the returned stream lives in memory and stays
	 * readable after the connection is closed in finally. Only HTTP 200 is read; any other status
	 * leaves the result null, as does any exception, which is printed. The Referer header carries
	 * the package name.
	 */
	public static InputStream getJSONStream(String url) {
		InputStream jsonStream = null;
		URL urlJson = null;
		HttpURLConnection urlConn = null;

		try {
			urlJson = new URL(url);
			urlConn = (HttpURLConnection) urlJson.openConnection();

			urlConn.setRequestProperty("Referer", _context.getPackageName());

			urlConn.setReadTimeout(1000 * 30);
			urlConn.setConnectTimeout(1000 * 30);
			urlConn.setInstanceFollowRedirects(true);

			InputStream stream = null;

			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				stream = urlConn.getInputStream();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				int data = 0;
				// Reads one byte per call until read returns -1 at the end of the body.
				while ((data = stream.read()) != -1) {
					byteArrayOutputStream.write(data);
				}

				byte[] tmp = byteArrayOutputStream.toByteArray();
				// Decodes with the platform default charset, then encodes again as UTF-8 for the
				// returned stream.
				String jsonStr = new String(tmp);
				jsonStream = new ByteArrayInputStream(jsonStr.getBytes("UTF-8"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
		}

		return jsonStream;
	}

	/**
	 * Same request and status handling as getJSONStream, but returns the body as a String decoded
	 * with the platform default charset; null on a non-200 status or any exception.
	 */
	public static String getJSONString(String url) {
		String jsonStr = null;
		URL urlJson = null;
		HttpURLConnection urlConn = null;

		try {
			urlJson = new URL(url);
			urlConn = (HttpURLConnection) urlJson.openConnection();

			urlConn.setRequestProperty("Referer", _context.getPackageName());

			urlConn.setReadTimeout(1000 * 30);
			urlConn.setConnectTimeout(1000 * 30);
			urlConn.setInstanceFollowRedirects(true);

			InputStream stream = null;

			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				stream = urlConn.getInputStream();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				int data = 0;
				while ((data = stream.read()) != -1) {
					byteArrayOutputStream.write(data);
				}

				byte[] tmp = byteArrayOutputStream.toByteArray();
				jsonStr = new String(tmp);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
		}

		return jsonStr;
	}

	/**
	 * Same as getJSONString but sends no Referer header, so it does not touch the shared Context
	 * and works before any instance is created.
	 */
	public static String getJSONStringSoundCloud(String url) {
		String jsonStr = null;
		URL urlJson = null;
		HttpURLConnection urlConn = null;

		try {
			urlJson = new URL(url);
			urlConn = (HttpURLConnection) urlJson.openConnection();

			urlConn.setReadTimeout(1000 * 30);
			urlConn.setConnectTimeout(1000 * 30);
			urlConn.setInstanceFollowRedirects(true);

			InputStream stream = null;

			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				stream = urlConn.getInputStream();

				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				int data = 0;
				while ((data = stream.read()) != -1) {
					byteArrayOutputStream.write(data);
				}

				byte[] tmp = byteArrayOutputStream.toByteArray();
				jsonStr = new String(tmp);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
		}

		return jsonStr;
	}

	/**
	 * Expects an object holding d1, dir and a files array; if any of these is missing, the catch
	 * returns an empty list. Each file entry becomes one DataMp3, and any entry without name is
	 * skipped, either here when title is also absent or in the next block.
	 */
	public static ArrayList<DataMp3> getJsonArrayMp3(String jsonString) {

		ArrayList<DataMp3> models = new ArrayList<DataMp3>();
		String d1, dir;

		try {
			JSONObject jsonObj = new JSONObject(jsonString);

			d1 = jsonObj.getString("d1");
			dir = jsonObj.getString("dir");
			// Getting JSON Array node
			JSONArray jsonArr = jsonObj.getJSONArray("files");

			for (int i = 0; i < jsonArr.length(); i++) {
				Log.e("tesssxx", jsonArr.getString(i));

				DataMp3 dataModel = new DataMp3();

				JSONObject j = (JSONObject) jsonArr.get(i);

				try {
					dataModel.setTitle(Ultils.capitalizeds(cleanUpTitle(j.getString("title"))));

				} catch (JSONException e) {
					// Fall back to the file name without its extension
					try {
						// Lower-casing first lets replace catch ".MP3" too. replace removes every
						// ".mp3" in the name, not only the ending.
						String newTitle = j.getString("name").toLowerCase();

						dataModel.setTitle(Ultils.capitalizeds(cleanUpTitle(newTitle.replace(".mp3", ""))));

					} catch (JSONException r) {
						r.printStackTrace();
						continue;
					}
				}

				try {
					String title_file = j.getString("name");

					dataModel.setName(title_file);

					try {
						String encodeurl = "http://" + d1 + dir + "/" + title_file;

						encodeurl = Uri.encode(encodeurl, ALLOWED_URI_CHARS);

						dataModel.setLink(encodeurl);
						dataModel.setPath(encodeurl);
						dataModel.setDownloadPath(encodeurl);
					} catch (Exception e) {
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					continue;
				}
				// format, size, length and mtime are optional: each has its own catch, so a
				// missing one leaves that field unset while the entry is still added.
				try {
					dataModel.setFormat(j.getString("format"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {

					// size must be a decimal byte count. "5000000" is stored as "4 MB", and a
					// non-numeric value leaves size unset.
					dataModel.setSize(bytesIntoHumanReadable(Long
							.parseLong(j.getString("size"))));

				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}

				try {
					dataModel.setLength(j.getString("length"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					dataModel.setMtime(j.getString("mtime"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				models.add(dataModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return models;

	}

	/**
	 * Keeps only elements whose item_type is "compact_video" and which have a non-null
	 * encrypted_id, turning each into a VideoItem tagged with mCategory. Duration and title come
	 * from the first element of the length.runs and title.runs arrays. The description is a small
	 * HTML paragraph that grows with whichever of them are present.
	 */
	public static List<VideoItem> getJsonParser(JSONArray jsonData,
			String mCategory) {

		List<VideoItem> imageModels = new ArrayList<VideoItem>();

		try {
			for (int i = 0; i < jsonData.length(); i++) {

				JSONObject j = jsonData.getJSONObject(i);

				if (j.has("item_type") && !j.isNull("item_type") && j.has("encrypted_id") && !j.isNull("encrypted_id")) {
					String itemType = j.getString("item_type");

					j.getString("encrypted_id");


					if (StringUtils.equals(itemType, "compact_video")) {

						Log.d("ggg", j.toString());
						VideoItem videoItem = new VideoItem();

						videoItem.setId(j.getString("encrypted_id"));
						Log.d("rrrr", j.getString("encrypted_id"));

						videoItem.setCategory(mCategory);

						String description = "<p>Type: Video<br />File: Video Mpg";

						// A JSONException anywhere ends the whole loop, for example an empty runs
						// array where getJSONObject(0) throws. The videos collected before it are
						// still returned.
						if (j.has("length") && !j.isNull("length")) {
							JSONObject length = j.getJSONObject("length");

							if (length.has("runs") && !length.isNull("runs")) {

								length = length.getJSONArray("runs").getJSONObject(0);

								if (length.has("text") && !length.isNull("text")) {

									videoItem.setDuration(length.getString("text"));
									description += "<br />Length: "
											+ length.getString("text");

								}

							}

						}

						if (j.has("title") && !j.isNull("title")) {
							JSONObject titlesJson = j.getJSONObject("title");

							if (titlesJson.has("runs")
									&& !titlesJson.isNull("runs")) {

								titlesJson = titlesJson
										.getJSONArray("runs")
										.getJSONObject(0);

								if (titlesJson.has("text")
										&& !titlesJson.isNull("text")) {

									videoItem.setTitle(titlesJson
											.getString("text"));

									description += "<br />Text: "
											+ titlesJson.getString("text");

								}

							}

						}

						// For a 3:21 video titled X, the result is "<p>Type: Video<br />File:
						// Video Mpg<br />Length: 3:21<br />Text: X</p>".
						description += "</p>";
						videoItem.setDescription(description);

						imageModels.add(videoItem);

					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageModels;
	}

	/**
	 * Reads api_sound.api_key from the supplied text; any JSON failure is swallowed and gives
	 * null.
	 */
	public static String getJsonStringApi(String xmlSt) {

		String allDataxml = xmlSt;
		String api_key = null;

		try {
			JSONObject json = new JSONObject(allDataxml);

			json = json.getJSONObject("api_sound");

			api_key = json.getString("api_key");
		} catch (JSONException e) {
		}

		return api_key;
	}

	/**
	 * Maps each SongChannelList entry to a Channel from video_title, category_name,
	 * video_description and video_url. All four keys are required: the first entry missing one
	 * stops the loop, and the earlier channels are returned.
	 */
	public static ArrayList<Channel> getListAudioLirik(String result) {

		Log.d("tes json", result);

		ArrayList<Channel> imageModels = new ArrayList<Channel>();

		try {
			JSONObject json = new JSONObject(result);

			JSONArray songChannels = json.getJSONArray("SongChannelList");

			for (int i = 0; i < songChannels.length(); i++) {

				final JSONObject jsonData = songChannels.getJSONObject(i);

				final Channel imageModel = new Channel();

				imageModel.setTitle(jsonData.getString("video_title"));
				imageModel.setArtist(jsonData.getString("category_name"));
				imageModel.setLirik(jsonData.getString("video_description"));
				imageModel.setUrl(jsonData.getString("video_url"));

				imageModels.add(imageModel);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageModels;

	}

	/**
	 * Returns the cid of the first SongChannelList entry whose category_name equals tag exactly.
	 * The result is null when none matches, when an entry reached before a match lacks
	 * category_name, or when the matching entry lacks cid, since the exception ends the search.
	 */
	public static String getListAudioTagLatest(String result, String tag) {

		Log.d("tes json", result);

		String cid = null;

		try {
			JSONObject json = new JSONObject(result);

			JSONArray songChannels = json.getJSONArray("SongChannelList");

			for (int i = 0; i < songChannels.length(); i++) {

				final JSONObject jsonData = songChannels.getJSONObject(i);

				if (tag.equals(jsonData.getString("category_name"))) {

					cid = jsonData.getString("cid");
					break;

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cid;

	}

	/**
	 * YourVideosChannel is read here as an array of two-element arrays, [title, path]. Each
	 * becomes a ListCategory with an empty image URL, and a malformed element ends the loop while
	 * the earlier ones are kept.
	 */
	public static ArrayList<ListCategory> getListChannel(String xmlSt) {

		ArrayList<ListCategory> imageModels = new ArrayList<ListCategory>();

		try {
			JSONObject json = new JSONObject(xmlSt);

			JSONArray channel = json.getJSONArray("YourVideosChannel");

			for (int i = 0; i < channel.length(); i++) {

				final JSONArray jsonData = channel.getJSONArray(i);

				final ListCategory imageModel = new ListCategory();

				imageModel.setTitle(jsonData.getString(0));
				imageModel.setPath(jsonData.getString(1));
				imageModel.setUrlImage("");

				imageModels.add(imageModel);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageModels;

	}

	/**
	 * Reads YourVideosChannel as an array of objects with cid and category_name, and returns the
	 * category_name of the first one whose cid equals the argument. An element that is not such an
	 * object throws, ending the search with null. Input shaped for getListChannel, whose elements
	 * are arrays, therefore yields null here.
	 */
	public static String getQueryListVideo(String xmlSt, String cid) {

		String categoryName = null;

		try {
			JSONObject json = new JSONObject(xmlSt);

			JSONArray videoChannels = json.getJSONArray("YourVideosChannel");

			for (int i = 0; i < videoChannels.length(); i++) {

				final JSONObject jsonData = videoChannels.getJSONObject(i);

				if (cid.equals(jsonData.getString("cid"))) {

					categoryName = jsonData.getString("category_name");
					break;

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categoryName;

	}

	/**
	 * Returns the default display's width in pixels as reported by Display.getWidth.
	 */
	public static int getScreenWidth() {
		Display display = ((WindowManager) _context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point outSize = new Point();

		outSize.x = display.getWidth();
		outSize.y = display.getHeight();
		return outSize.x;
	}

	/**
	 * Reads the top-level Yt_Search_Utama entry; null when the file or key is missing.
	 */
	public static String getYt_Search_Utama() {

		String allDataxml = getFileData_App();
		String yt_utama = null;

		if (allDataxml != null) {

			try {
				JSONObject json = new JSONObject(allDataxml);

				if (json != null) {
					yt_utama = json.getString("Yt_Search_Utama");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return yt_utama;
	}

	/**
	 * Uses the passed Context instead of the shared one, so it works before any instance exists.
	 * It only checks whether the file exists under data_xml.
	 */
	public static boolean getfileDataExists(Context context, String filename) {

		File file = new File(context.getApplicationInfo().dataDir
				+ "/data_xml/" + filename);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Compares the name against non-system packages only, so a system app with that package name
	 * gives false.
	 */
	public static boolean installedApps(String app) {

		List<PackageInfo> packs = _context.getPackageManager()
				.getInstalledPackages(0);
		boolean isInstalled = false;
		for (int i = 0; i < packs.size(); i++) {
			// Only third-party applications are considered
			PackageInfo p = packs.get(i);
			if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				if (app.equals(p.packageName)) {
					isInstalled = true;
				}
			}
		}

		return isInstalled;
	}

	/**
	 * True as soon as any network reported by getAllNetworkInfo is CONNECTED; false when none is,
	 * or when the service is unavailable.
	 */
	public static boolean isNetworkAvailable(Activity mActvity) {

		boolean status = false;
		ConnectivityManager cm = (ConnectivityManager) mActvity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						status = true;
						break;
					}
				}
			}
		}
		return status;
	}

	/**
	 * Reads the whole file through a 1024-byte buffer and decodes it with the platform default
	 * charset. available() only sizes the initial buffer. The stream is closed in finally, and an
	 * IOException, such as a missing file, is printed and gives null.
	 */
	public static String openFileToString(File file) {
		try {

			FileInputStream fin = new FileInputStream(file);
			try {

				byte[] buffer = new byte[1024];
				ByteArrayOutputStream bos = new ByteArrayOutputStream(
						fin.available());

				while (true) {
					int bytesRead = fin.read(buffer);
					if (bytesRead <= 0) {
						break;
					}
					bos.write(buffer, 0, bytesRead);
				}

				return bos.toString();
			} finally {
				fin.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Splits seconds into hours, minutes and seconds: 3725 gives hrs 1, mns 2, secs 5 and prints
	 * "1:02:05", while 65 gives "01:05". Hours appear only when non-zero and are not padded;
	 * minutes and seconds below 10 get a leading zero.
	 */
	private static String secondsToString(long pTime) {

		StringBuilder sb = new StringBuilder();

		int hrs = (int) pTime / 3600;
		int rem = (int) pTime - hrs * 3600;
		int mns = rem / 60;
		rem = rem - mns * 60;
		int secs = rem;

		if (hrs > 0) {
			sb.append(String.valueOf(hrs)).append(":");
		}
		sb.append(mns < 10 ? "0" + mns : "" + mns).append(":");
		sb.append(secs < 10 ? "0" + secs : "" + secs);

		return sb.toString();
	}
}
