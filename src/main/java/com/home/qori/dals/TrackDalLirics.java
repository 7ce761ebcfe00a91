/*
 * Stores and looks up song lyric records in a local SQLite table, turning rows into DataLiric
 * objects. getConnect must run first: it opens the writable database held in a field that every
 * query uses, and close releases it. List queries leave lyric text and link empty. Lookups by ID
 * or title fill every field and decrypt the stored lyric text with AES. A fuzzy lookup first
 * strips brackets and "feat" tails from the names, then splits "title - artist" or "title by
 * artist" forms before matching titles within rows whose artist column matches.
 */
package com.home.qori.dals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.home.qori.models.DataLiric;
import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

public class TrackDalLirics {
	public static String TBL_LIRICS = "_lirics";
	/**
	 * These names appear both in SQL text and in getColumnIndex lookups, so they must match the
	 * table's real columns.
	 */
	public static String COL_ID = "_id", COL_TITLE = "_title",COL_ARTIST="_artist",COL_CORDGITAR="_cord",
			COL_LIRICSTEXT="_textlirics",COL_LINK="_link";
	
	
	ContentResolver contentResolver;
	Context context;
	DBLirics dbHelper;
	/**
	 * Stays null until getConnect runs, and every query method uses it.
	 */
	SQLiteDatabase database;

	public TrackDalLirics() {
	}

	public TrackDalLirics(Context context) {
		this.context = context;
		contentResolver = context.getContentResolver();
	}

	/**
	 * Returns true when the query yields at least one row; the cursor is closed on both paths.
	 */
	public boolean checkExistTrackById(int Id) {
		String selectQuery = "SELECT * FROM " + TBL_LIRICS + " WHERE "
						+ COL_ID + "='" + Id + "'";
		Cursor c = database.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			c.close();
			return true;
		}
		c.close();
		return false;
	}

	public boolean checkExistTrackByTitle(String Title) {
		String selectQuery = "SELECT * FROM " + TBL_LIRICS	+ " WHERE " + COL_TITLE	+ "=?";
		Cursor c = database.rawQuery(selectQuery, new String[] { Title });
		if (c.moveToFirst()) {
			c.close();
			return true;
		}
		c.close();
		return false;
	}

	public void close() {
		if (database != null)
			database.close();
	}

	/**
	 * Must be called before any query; it builds the helper and opens a writable database.
	 */
	public void getConnect() {
		dbHelper = new DBLirics(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns all rows in ascending id order through the light mapper, so lyric text and link come
	 * back empty.
	 */
	public ArrayList<DataLiric> getTracks() {
		String selectQuery = "SELECT * FROM " 
				+ TBL_LIRICS
				+ " ORDER BY " 
				+ COL_ID + " ASC";
		Cursor c = database.rawQuery(selectQuery, null);
		return convertOwnDBCursorToArrayList(c);
	}

	/**
	 * Returns the first matching row with every field filled, including the decrypted lyric, or
	 * null when no row matches.
	 */
	public DataLiric getTracksByID(int ID) {
		String selectQuery = "SELECT * FROM " + TBL_LIRICS + " WHERE "
				+ COL_ID + "="
				+ ID + " ORDER BY " 
				+ COL_ID + " DESC";
		
		Cursor c = database.rawQuery(selectQuery, null);
		
		if (c.moveToFirst() && c != null) {
			return convertOwnDBCursorToArrayList2(c).get(0);
		}
		c.close();
		
		return null;
	}
	
	public DataLiric getTracksByTitle(String Title) {
		String selectQuery = "SELECT * FROM " + TBL_LIRICS + " WHERE " + COL_TITLE + "=?";
		Cursor c = database.rawQuery(selectQuery, new String[] { Title });
		if (c.moveToFirst() && c != null) {
			return convertOwnDBCursorToArrayList2(c).get(0);
		}
		c.close();
		return null;
	}
	
	// find lirics from db lirics
	public Integer getTracksByTitle(String Title, String Artist){
		// Example: Title "Yesterday - The Beatles (live)" is cleaned to "Yesterday - The Beatles",
		// then split on "-", giving title "yesterday" and artist "the beatles" after the trim and
		// lowercase below.
		String _Title = Title;
		String _Artist= Artist;
		
		_Artist= cleanUpTitle(_Artist);
		_Title=cleanUpTitle(_Title);
		
		String[] titleAndArtist = getArtistUpTitle(_Title, _Artist);
		
		if(titleAndArtist!=null){
			_Artist=titleAndArtist[1];
			_Title=titleAndArtist[0];
		}
					
		String artist= _Artist.trim().toLowerCase();
		String title= _Title.trim().toLowerCase();
		// Stays -1 when neither pass finds a match, so the first pass always runs.
		Integer id=-1;
		Cursor c;
		if(id==-1){
			String qry="SELECT * FROM " 
					+ TBL_LIRICS + " WHERE " 
					+ COL_ARTIST + " COLLATE NOCASE LIKE ?";
			Log.d("FIND",qry);
			// Selects rows whose artist contains the artist text, ignoring case, then compares
			// each row's title after spaces and hyphens are removed. The loop stops at the first
			// match or after the last row.
			c = database.rawQuery(qry, new String[] { "%" + artist + "%" });
			
			// For example, "let it be" becomes "letitbe", the form that row titles are reduced to
			// before comparison.
			String TITLE=title.toLowerCase().replaceAll(" ", "").replaceAll("-", "");
			if (c.moveToFirst() && c != null) {
				do{
					String title1 = c.getString(c.getColumnIndex(COL_TITLE)).replaceAll(" ", "").replaceAll("-", "");
					Log.d("Find Liric", title1);
					if(title1.toLowerCase().equals(TITLE)){
						id=c.getInt(c.getColumnIndex(COL_ID));
					}
					if(!c.moveToNext() || id != -1){
						c.close();
						break;
					}
				}while(true);
			}
			
			if(c!=null)
				c.close();
			c = null;			
		}
		
		// second pass: look the title up in the artist column and match the artist against the title
		if(id==-1){
			// Uses the raw split parts, which are not trimmed or lowercased; NOCASE and the
			// lowercasing below handle the case.
			if(titleAndArtist!=null){
				title= titleAndArtist[0];
				artist= titleAndArtist[1];
			}
			String qry="SELECT * FROM " + TBL_LIRICS 
					+ " WHERE " + COL_ARTIST 
					+ " COLLATE NOCASE LIKE ?";
			
			Log.d("FIND",qry);
			c = database.rawQuery(qry, new String[] { "%" + title + "%" });
			
			// The roles are swapped here: the artist text is compared against the title column of
			// rows whose artist column contains the title.
			String ARTIST=artist.toLowerCase().replaceAll(" ", "").replaceAll("-", "");
			if (c.moveToFirst() && c != null) {
				do{
						String title1 = c.getString(c.getColumnIndex(COL_TITLE)).replaceAll(" ", "").replaceAll("-", "");
						Log.d("Find Liric", title1);
						if(title1.toLowerCase().equals(ARTIST)){
							id=c.getInt(c.getColumnIndex(COL_ID));
						}
						if(!c.moveToNext() || id != -1){
							c.close();
							break;
						}
				}while(true);
			}
			if(c!=null)
				c.close();
			c = null;
		}
			
		return id;
	}

    /**
     * Example: "Hello (Remix) feat. X" loses "(Remix)", then " feat. X", giving "Hello". The
     * greedy bracket pattern removes everything from the first "(" to the last ")".
     */
    private static String cleanUpTitle(String Title){

        // (.*) mean a sequence of characters between bracket

        String cleanedTitle = Title.replaceAll("\\(.*\\)",""); // e.g. some want.. (sample)

        // (?i) mean case insensitive
        // \\s+ matches the whitespace around feat / feat., everything after it is dropped

        cleanedTitle=cleanedTitle.replaceAll("(?i)\\s+(feat|feat.)\\s+.*$","");
        cleanedTitle=cleanedTitle.trim();

        return cleanedTitle;
    }
	
	// title is first value(index 0) , artist is second value (index 1)
	private static String[] getArtistUpTitle(String Title, String Artist){
        // A hyphen is tried before " by ". The method returns null unless the split gives at least
        // two parts: "Song-" gives one part, so null.
        String[] parts=null;
        if (Title.contains("-")){
            parts = Title.split("-");
        }else if (Title.contains(" by ")){
            parts = Title.split(" by ");
        }

	    return parts != null && parts.length > 1 ? parts : null;
    }

	/**
	 * SQLite reads "LIMIT a, b" as offset a and count b, so Offset 20 with Limit 10 returns the
	 * 21st to 30th rows by id.
	 */
	public ArrayList<DataLiric> getTracksLimit(int Offset, int Limit) {
		String selectQuery = "SELECT * FROM "
		+ TBL_LIRICS
		+ " ORDER BY " + COL_ID + " limit "	
		+ String.valueOf(Offset) + ", " + String.valueOf(Limit);
		Cursor c = database.rawQuery(selectQuery, null);
		return convertOwnDBCursorToArrayList(c);
	}

	/**
	 * Returns the new row id, or -1 when the insert fails. Link is stored empty. The ID and title
	 * readers pass the lyric column through AES decryption.
	 */
	public Long insertTrack(String Title,String Artist,String Lirics,Integer cord) {
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(COL_TITLE, Title);
		contentValues.put(COL_ARTIST, Artist);
		contentValues.put(COL_LIRICSTEXT, Lirics);
		contentValues.put(COL_CORDGITAR, cord);
		contentValues.put(COL_LINK,"");		

		return database.insert(TBL_LIRICS, null, contentValues);
	}
	/**
	 * Doubles each single and double quote, so It's becomes It''s.
	 */
	public String sql_Statement(String str){
		return str.replace("'", "''").replace("\"", "\"\"");
	}
	
	/**
	 * Matches rows whose title or artist contains str, ignoring case; any % or _ inside str also
	 * acts as a wildcard.
	 */
	public ArrayList<DataLiric> searchDataLiric(String str) {
		String _str = "%" + str + "%";
		return convertOwnDBCursorToArrayList(database.rawQuery("SELECT * FROM " 
				+TBL_LIRICS+ 
				" WHERE "+ COL_TITLE + " COLLATE NOCASE like ?"+ 			
				" or "+ COL_ARTIST + " COLLATE NOCASE like ?",new String[] { _str, _str }));	
	}

	/**
	 * The light mapping used by the list queries; it closes the cursor before returning.
	 */
	private ArrayList<DataLiric> convertOwnDBCursorToArrayList(Cursor c) {
		ArrayList<DataLiric> listTrack = new ArrayList<DataLiric>();
		if (c.moveToFirst() && c != null) {
			do {
				DataLiric track = new DataLiric();
				track.setId(c.getInt(c.getColumnIndex(COL_ID)));
				track.setTitle(c.getString(c.getColumnIndex(COL_TITLE)));
				track.setArtis(c.getString(c.getColumnIndex(COL_ARTIST)));
				track.setLiric("");
				track.setCord(c.getInt(c.getColumnIndex(COL_CORDGITAR)));
				track.setLink("");
				listTrack.add(track);
			} while (c.moveToNext());
		}
		c.close();
		return listTrack;
	}
	/**
	 * The full mapping: it reads the link and decrypts the lyric column for each row.
	 */
	private ArrayList<DataLiric> convertOwnDBCursorToArrayList2(Cursor c) {
		ArrayList<DataLiric> listTrack = new ArrayList<DataLiric>();
		if (c.moveToFirst() && c != null) {
			do {
				DataLiric track = new DataLiric();
				track.setId(c.getInt(c.getColumnIndex(COL_ID)));
				track.setTitle(c.getString(c.getColumnIndex(COL_TITLE)));
				track.setArtis(c.getString(c.getColumnIndex(COL_ARTIST)));
				track.setLiric(AESDecStringText(c.getString(c.getColumnIndex(COL_LIRICSTEXT))));
				track.setCord(c.getInt(c.getColumnIndex(COL_CORDGITAR)));
				track.setLink(c.getString(c.getColumnIndex(COL_LINK)));
				listTrack.add(track);
			} while (c.moveToNext());
			c.close();
			
		}
		return listTrack;
	}
	
	
	 //AES Decrypted for database
    private final String key = "public58GT";
    
    /**
     * Returns an empty string when decryption throws a GeneralSecurityException.
     */
    public String AESDecStringText(String messageAfterDecrpt){
    	String resultDec = "";
    	
    	try {
			resultDec= AESCrypt.decrypt(key, messageAfterDecrpt);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}

    	return resultDec;
    }
}
