/*
 * Fetches song lyrics from a lyrics site, stores them encrypted in the local lyrics table and
 * returns the new row's id, or -1. Both getSongLyrics methods clean the artist and title with
 * cleanUpTitle, may split the title into artist and title with getArtistUpTitle, build a page
 * address from the two names, parse the page with Jsoup and join the text nodes of one element
 * into a "<pre>" block. They differ in which split part is taken as the artist and in the element
 * they read. AESStringText encrypts the text before TrackDalLirics inserts it.
 */
package com.home.qori.loader.lastfm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.home.qori.business.Ultils;
import com.home.qori.dals.TrackDalLirics;
import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class AzLyrics {
    private static final String TAG = "AzLyrics";
    private static final String songLyricsURL = "http://www.azlyrics.com/lyrics";
    private static final String pp3i = "public58GT";

    /**
     * Encrypts with AESCrypt under the fixed password constant; on a security error it prints the
     * trace and returns an empty string, which is then stored as the lyrics.
     */
    public static String AESStringText(String data) {

        String result = "";
        try {
            result = AESCrypt.encrypt(pp3i, data);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();

        }
        return result;
    }


    private static String cleanUpTitle(String title) {
        // The pattern is greedy, so "Song (Live) (Remix)" loses everything from the first "(" to
        // the last ")" and becomes "Song".
        String res = title.replaceAll("\\(.*\\)", "");// remove parenthesised parts
        // Drops a trailing featured-artist part, so "Song feat Someone" becomes "Song"; the
        // unescaped dot in "feat." matches any character.
        res = res.replaceAll("(?i)\\s+(feat|feat.)\\s+.*$", "");
        return res.trim();
    }

    // splits "artist - title" or "title by artist", artist first; null when neither form is found
    private static String[] getArtistUpTitle(String artistTitle, String upArtist) {
        String SEPARATOR = "-";
        final String BY_SEPARATOR = " by ";
        String[] upArtistTitles = null;
        // Splitting "Adele - Hello" gives ["Adele ", " Hello"]; spaces are trimmed later, and
        // parts after a second dash are not used by the callers.
        if (artistTitle.contains(SEPARATOR)) {
            upArtistTitles = artistTitle.split(SEPARATOR);
        } else if (artistTitle.toLowerCase().contains(BY_SEPARATOR)) {
            // The "by" form is lowercased and reordered, so "Hello by Adele" gives ["adele",
            // "hello"].
            String tempTitle = artistTitle.toLowerCase().replace(BY_SEPARATOR, SEPARATOR);
            String[] titleArtist = tempTitle.split(SEPARATOR);
            upArtistTitles = new String[]{titleArtist[1], titleArtist[0]};
        }
        return upArtistTitles;
    }

    /**
     * Reads the "a.body" element of the page and, when the title holds a split form, takes its
     * first part as the artist. Returns -1 for an empty argument, a page without that element,
     * text too short, or any other exception.
     */
    public static int getSongLyrics(Context mContext, final String artist, final String title) {
        int result = -1;
        if (TextUtils.isEmpty(artist) || TextUtils.isEmpty(title)) {
            return result;
        }
        try {
            String upArtist = cleanUpTitle(artist);
            String upTitle = cleanUpTitle(title);
            String[] upArtistTitles = getArtistUpTitle(upTitle, upArtist);
            if (null != upArtistTitles) {
                upArtist = upArtistTitles[0];//获取真正的正标 格式 ：歌手 - 标题
                upTitle = upArtistTitles[1];
            }
            Log.i(TAG, upArtist);
            Log.i(TAG, upTitle);
            String capArtist = Ultils.capitalizeds(upArtist.trim());
            String capTitle = Ultils.capitalizeds(upTitle.trim());

            StringBuilder stringBuilder = new StringBuilder();
            Document doc;

            // Spaces are removed and letters lowercased, so artist "Adele" and title "Hello" give
            // the base address followed by "/adele/hello.html".
            String url = songLyricsURL + "/" + upArtist.replace(" ", "").toLowerCase(Locale.getDefault())
                    + "/" + upTitle.trim().replace(" ", "").toLowerCase(Locale.getDefault()) + ".html";
            Log.d(TAG, url);
            // The timeout is given in milliseconds, so 30 seconds.
            doc = Jsoup.connect(url).timeout(30 * 1000).get();
            Log.d(TAG, String.valueOf(doc));
            Elements content = doc.select("a.body");
            // Throws when nothing matched, which the catch below turns into -1.
            Element e = content.get(0);
            stringBuilder.append("<pre>");
            for (Node node : e.childNodes()) {
                if (node instanceof TextNode) {
                    stringBuilder.append(((TextNode) node).getWholeText() + "<br>");
                }
            }
            stringBuilder.append("</pre>");
            // The length includes the 11 characters of the pre tags, so pages with fewer than 389
            // characters of text and line breaks are not stored.
            if (stringBuilder.length() < 400) {
                return result;
            }
            TrackDalLirics tr = new TrackDalLirics(mContext);
            tr.getConnect();
            // Title and artist are stored in the form Ultils.capitalizeds returns, while the
            // address used the lowercased forms.
            long lyricId = tr.insertTrack(capTitle, capArtist, AESStringText(stringBuilder.toString()), 0);
            tr.close();
            result = (int) lyricId;

        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Same steps as getSongLyrics, but the raw title must contain "-", the first split part is
     * taken as the title and the second as the artist, and the lyrics are read from the
     * "p.ringtone" element.
     */
    public static int getSongLyrics2(Context mContext, final String artist, final String title) {
        int result = -1;
        if (TextUtils.isEmpty(artist) || TextUtils.isEmpty(title)) {
            return result;
        }
        if (!title.contains("-")) {// the title must hold the "-" separator
            return result;
        }
        try {
            String upArtist = cleanUpTitle(artist);
            String upTitle = cleanUpTitle(title);
            String[] upArtistTitles = getArtistUpTitle(upTitle, upArtist);
            if (null != upArtistTitles) {
                upTitle = upArtistTitles[0];
                upArtist = upArtistTitles[1];//获取真正的正标 格式 ：标题 - 歌手
            }
            Log.i(TAG, upArtist);
            Log.i(TAG, upTitle);
            String capArtist = Ultils.capitalizeds(upArtist.trim());
            String capTitle = Ultils.capitalizeds(upTitle.trim());

            StringBuilder stringBuilder = new StringBuilder();
            Document doc;

            String url = songLyricsURL + "/" + upArtist.replace(" ", "").toLowerCase(Locale.getDefault())
                    + "/" + upTitle.trim().replace(" ", "").toLowerCase(Locale.getDefault()) + ".html";
            Log.d(TAG, url);
            doc = Jsoup.connect(url).timeout(30 * 1000).get();
            Elements content = doc.select("p.ringtone");
            Element e = content.get(0);
            stringBuilder.append("<pre>");
            for (Node node : e.childNodes()) {
                if (node instanceof TextNode) {
                    stringBuilder.append(((TextNode) node).getWholeText() + "<br>");
                }
            }
            stringBuilder.append("</pre>");
            if (stringBuilder.length() < 400) {
                return result;
            }
            TrackDalLirics tr = new TrackDalLirics(mContext);
            tr.getConnect();
            long lyricId = tr.insertTrack(capTitle, capArtist, AESStringText(stringBuilder.toString()), 0);
            tr.close();
            result = (int) lyricId;

        } catch (Exception ex) {
        }
        return result;
    }

    public static void main(String[] args) {
    }
}
