/*
 * Looks up artist biographies and artist image addresses through the Last.fm web service. Each
 * public lookup URL-encodes the artist name into a query address ending with getUrlEnd, fetches
 * the response text with JsonUtils.getJSONString, and hands it to a parser that walks the JSON for
 * one field. Names that are empty or contain "unknown" are not sent. Failures are printed or
 * ignored, and the caller gets null, or an empty string from getSmallCoverUrlArtist when no
 * request is made.
 */
package com.home.qori.loader.lastfm;

import android.text.TextUtils;
import android.util.Log;

import com.home.qori.business.JsonUtils;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastFMApi {

    /**
     * Sent as the api_key parameter on every request through getUrlEnd.
     */
    public static final String LAST_FM_CLIENT_ID = "LASTFM_API_KEY_PLACEHOLDER";
    public static final String charset = "UTF-8";
    public static final String URL_START = "http://ws.audioscrobbler.com/2.0/?";

    /**
     * Reads artist.bio.content; a missing artist or bio object gives null, a missing content field
     * gives the empty string from optString, and unparsable text is printed and gives null.
     */
    private static String getArtistBiography(String json) {
        String result = null;
        if (json != null) {
            try {
                JSONObject jRoot = new JSONObject(json);
                JSONObject jArtist = jRoot.optJSONObject("artist");
                if (jArtist != null) {
                    JSONObject jBio = jArtist.optJSONObject("bio");
                    if (jBio != null) {
                        result = jBio.optString("content");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Walks results.artistmatches.artist[0].image and returns the "#text" of the first image whose
     * size is "extralarge", ignoring case. A missing "results" object or an empty artist array
     * throws inside the try, so those cases, like no matching size, return null.
     */
    public static String getImageUrlArtist(String json) {
        String result = null;
        if (json != null) {
            try {
                JSONObject jRoot = new JSONObject(json);
                JSONObject jArtist = jRoot.optJSONObject("results");
                Log.i("|||", "" + jArtist.toString());
                jArtist = jArtist.optJSONObject("artistmatches");
                Log.i("getImageUrlArtist()", "1");
                if (jArtist != null) {
                    Log.i("getImageUrlArtist()", "2");
                    JSONArray jArtists = jArtist.optJSONArray("artist");
                    if (jArtists != null) {
                        Log.i("getImageUrlArtist()", "3");
                        JSONObject artistItem = jArtists.optJSONObject(0);
                        JSONArray jImages = artistItem.optJSONArray("image");
                        if (jImages != null) {
                            Log.i("getImageUrlArtist()", "4");
                            for (int i = 0; i < jImages.length(); i++) {
                                JSONObject jImage = jImages.getJSONObject(i);
                                if (jImage.getString("size").equalsIgnoreCase("extralarge")) {
                                    result = jImage.getString("#text");
                                    Log.i("getImageUrlArtist()", result + "");
                                    return result;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static String getArtistBio(String artist) {
        String result = null;
        // The "unknown" test is case-sensitive, so "Unknown Artist" is still looked up.
        if (!TextUtils.isEmpty(artist) && !artist.contains("unknown")) {
            try {
                // The name is URL-encoded in UTF-8, so "Guns N' Roses" becomes "Guns+N%27+Roses";
                // the language code comes from the default locale and autocorrect is switched on.
                final String queryUrl = URL_START + "method=artist.getInfo" + "&artist=" + URLEncoder.encode(artist, charset) + "&lang=" + Locale.getDefault().getLanguage() + "&autocorrect=" + 1 + getUrlEnd();

                try {
                    final String json = JsonUtils.getJSONString(queryUrl);

                    result = getArtistBiography(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                //nop
            }
        }
        return result;
    }

    /**
     * Appends the client id and asks for JSON, giving "&api_key=" plus the id plus "&format=json".
     */
    private static String getUrlEnd() {
        return "&api_key=" + LAST_FM_CLIENT_ID + "&format=json";
    }

    /**
     * Starts from an empty string, but once a request is made the parser's result replaces it, so
     * a failed parse returns null.
     */
    public static String getSmallCoverUrlArtist(String artist) {
        String result = "";
        if (!TextUtils.isEmpty(artist) && !artist.contains("unknown")) {
            try {
                // limit=1 asks for a single search match, which is the index 0 the parsers read.
                final String queryUrl = URL_START + "method=artist.search" + "&artist=" + URLEncoder.encode(artist, charset) + "&limit=" + 1 + getUrlEnd();
                // The key is masked before logging so the log line does not show it.
                Log.d("lirikGet", queryUrl.replace(LAST_FM_CLIENT_ID, "<api_key>"));
                try {
                    final String json = JsonUtils.getJSONString(queryUrl);
                    result = getImageUrlArtist(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }


    /**
     * Same walk as getImageUrlArtist, but returns the "#text" of the first image whose size is
     * "mega", ignoring case, and null when none is found.
     */
    public static String getImageUrlArtistBig(String json) {
        String result = null;
        if (json != null) {
            try {
                JSONObject jRoot = new JSONObject(json);
                JSONObject jArtist = jRoot.optJSONObject("results");
                jArtist = jArtist.optJSONObject("artistmatches");
                Log.i("getImageUrlArtist()", "1");
                if (jArtist != null) {
                    Log.i("getImageUrlArtist()", "2");
                    JSONArray jArtists = jArtist.optJSONArray("artist");
                    if (jArtists != null) {
                        Log.i("getImageUrlArtist()", "3");
                        JSONObject artistItem = jArtists.optJSONObject(0);
                        JSONArray jImages = artistItem.optJSONArray("image");
                        if (jImages != null) {
                            Log.i("getImageUrlArtist()", "4");
                            for (int i = 0; i < jImages.length(); i++) {
                                JSONObject jImage = jImages.getJSONObject(i);
                                if (jImage.getString("size").equalsIgnoreCase("mega")) {
                                    result = jImage.getString("#text");
                                    return result;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same search request as getSmallCoverUrlArtist, parsed by getImageUrlArtistBig; returns null
     * when the name is skipped, the request fails or no "mega" image is present.
     */
    public static String getBigCoverUrlArtist(String artist) {
        String result = null;
        if (!TextUtils.isEmpty(artist) && !artist.contains("unknown")) {
            try {
                final String queryUrl = URL_START + "method=artist.search" + "&artist=" + URLEncoder.encode(artist, charset) + "&limit=" + 1 + getUrlEnd();

                try {
                    final String json = JsonUtils.getJSONString(queryUrl);
                    result = getImageUrlArtistBig(json);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
