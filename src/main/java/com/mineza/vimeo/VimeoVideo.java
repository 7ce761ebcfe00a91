package com.mineza.vimeo;

import com.mineza.player.VideoLinks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A Vimeo video read from its player config: the title and the progressive
 * streams, the largest (HD) first.
 */
public class VimeoVideo {

	private final String title;
	private final ArrayList<VideoLinks> streams = new ArrayList<>();

	VimeoVideo(String configJson) throws JSONException {
		JSONObject config = new JSONObject(configJson);
		title = config.getJSONObject("video").optString("title", null);
		JSONArray progressive = config.getJSONObject("request").getJSONObject("files")
				.getJSONArray("progressive");
		ArrayList<JSONObject> files = new ArrayList<>();
		for (int i = 0; i < progressive.length(); i++) {
			JSONObject file = progressive.getJSONObject(i);
			if (!file.optString("url").isEmpty()) files.add(file);
		}
		Collections.sort(files, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = b.optInt("height") - a.optInt("height");
				return c != 0 ? c : b.optInt("width") - a.optInt("width");
			}
		});
		for (JSONObject file : files) {
			streams.add(new VideoLinks(file.getString("url"), file.optString("quality", null)));
		}
	}

	public String getTitle() {
		return title;
	}

	/** @return the streams, HD first */
	public ArrayList<VideoLinks> getStreams() {
		return streams;
	}
}
