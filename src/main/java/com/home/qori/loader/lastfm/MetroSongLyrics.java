package com.home.qori.loader.lastfm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.home.qori.business.Ultils;
import com.home.qori.dals.TrackDalLirics;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * The player's third online lyric source, shaped as AzLyrics: loads the song's page, turns the
 * lines of its verses into a "<pre>" HTML block and stores it encrypted as AzLyrics does.
 */
public class MetroSongLyrics {
    private static final String TAG = "MetroSongLyrics";
    private static final String songLyricsURL = "http://www.metrolyrics.com";

    private static String cleanUpTitle(String title) {
        String res = title.replaceAll("\\(.*\\)", "");
        res = res.replaceAll("(?i)\\s+(feat|feat.)\\s+.*$", "");
        return res.trim();
    }

    // splits "artist - title" or "title by artist"; null when neither form is found
    private static String[] getArtistUpTitle(String artistTitle) {
        String[] upArtistTitles = null;
        if (artistTitle.contains("-")) {
            upArtistTitles = artistTitle.split("-");
        } else if (artistTitle.toLowerCase().contains(" by ")) {
            upArtistTitles = artistTitle.toLowerCase().replace(" by ", "-").split("-");
        }
        return upArtistTitles;
    }

    /**
     * The page name part: lower case, every run of other characters than letters and digits one
     * "-". For example, "Foo's Song" gives "foo-s-song".
     */
    private static String toSlug(String text) {
        return text.trim().toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-")
                .replaceAll("^-+", "").replaceAll("-+$", "");
    }

    /**
     * Returns the id of the stored lyric, or -1 when the page is missing, has no verse text, or
     * anything fails.
     */
    public static int getLyrics(Context mContext, final String artist, final String title) {
        int result = -1;
        if (TextUtils.isEmpty(artist) || TextUtils.isEmpty(title)) {
            return result;
        }
        try {
            String upArtist = cleanUpTitle(artist);
            String upTitle = cleanUpTitle(title);
            String[] upArtistTitles = getArtistUpTitle(upTitle);
            if (null != upArtistTitles && upArtistTitles.length >= 2) {
                upArtist = upArtistTitles[0];
                upTitle = upArtistTitles[1];
            }
            String capArtist = Ultils.capitalizeds(upArtist.trim());
            String capTitle = Ultils.capitalizeds(upTitle.trim());
            String titleSlug = toSlug(upTitle);
            String artistSlug = toSlug(upArtist);
            if (titleSlug.isEmpty() || artistSlug.isEmpty()) {
                return result;
            }

            String url = songLyricsURL + "/" + titleSlug + "-lyrics-" + artistSlug + ".html";
            Log.d(TAG, url);
            Document doc = Jsoup.connect(url).timeout(30 * 1000).get();
            Elements verses = doc.select("#lyrics-body-text p.verse");

            StringBuilder lines = new StringBuilder();
            for (Element verse : verses) {
                if (lines.length() > 0) {
                    lines.append("<br>");
                }
                for (Node node : verse.childNodes()) {
                    if (node instanceof TextNode) {
                        String line = ((TextNode) node).getWholeText().trim();
                        if (!line.isEmpty()) {
                            lines.append(line).append("<br>");
                        }
                    }
                }
            }
            if (lines.toString().replace("<br>", "").trim().isEmpty()) {
                return result;
            }
            String lyric = "<pre>" + lines + "</pre>";

            TrackDalLirics tr = new TrackDalLirics(mContext);
            tr.getConnect();
            long lyricId = tr.insertTrack(capTitle, capArtist, AzLyrics.AESStringText(lyric), 0);
            tr.close();
            result = (int) lyricId;
        } catch (Exception ex) {
            Log.d(TAG, "lyric not found: " + ex);
        }
        return result;
    }
}
