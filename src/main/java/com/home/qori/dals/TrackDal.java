/*
 * Reads and writes the _track table of an SQLite database, turning each row into a DataMp3.
 * getConnect must run first, since it sets the database field that every query, insert, update and
 * delete uses, and close releases that handle. Text values reach the SQL by concatenation after
 * sql_Statement doubles their single quotes and they are wrapped in '...', while integer ids and
 * flags go in unquoted. Every list read passes through convertOwnDBCursorToArrayList, which finds
 * columns by name and closes the cursor. The FLAG constants give the 1 and 0 stored in the
 * bookmark and downloaded columns.
 */
package com.home.qori.dals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.home.qori.models.DataMp3;

import java.util.ArrayList;

public class TrackDal {

	Context context;
	ContentResolver contentResolver;
	/**
	 * Names used to build every query here; the read mapping looks columns up by name, so the
	 * physical column order of the table does not matter.
	 */
	public static String COL_ID = "_id";
	public static String COL_TITLE = "_title";
	public static String COL_CONTENT = "_content";
	public static String COL_AUTHOR = "_author";
	public static String COL_PATH = "_path";
	public static String COL_BOOKMARK = "_bookmark";
	public static String TBL_TRACKS = "_track";
	public static String COL_DURATION = "_duration";
	public static String COL_SIZE = "_size";
	public static String COL_DOWNLOAD_PATH = "_download_path";
	public static String COL_DOWNLOADED = "_downloaded";
	public static String COL_IMAGELINK = "_image_link";
	public static String COL_UPLOADER = "_uploader";
	public static String COL_PLAYBACKCOUNT = "_playback_count";
	public static String COL_TAGLIRIK = "_tag_lirik";
	/**
	 * Both stay null until getConnect runs; calling any query or update method before that throws
	 * NullPointerException on database.
	 */
	DB dbHelper;
	SQLiteDatabase database;
	/**
	 * Values stored in _bookmark and _downloaded; getTracksByBookmarked and getTracksByDownloaded
	 * test the literal 1, which equals FLAG_BOOKMARK and FLAG_DOWNLOADED.
	 */
	public final static int FLAG_BOOKMARK = 1;
	public final static int FLAG_UNBOOKMARK = 0;
	public final static int FLAG_DOWNLOADED = 1;
	public final static int FLAG_DOWNLOAD_CANCEL = 0;

	/**
	 * Leaves context and contentResolver null, so getConnect on an instance built this way passes
	 * a null context to DB.
	 */
	public TrackDal() {

	}

	public TrackDal(Context context) {
		this.context = context;
		contentResolver = context.getContentResolver();
	}

	/**
	 * Turns each row of curTrack into a DataMp3 and closes the cursor in every case, so callers
	 * must not read it afterwards. moveToFirst resets the position, so a cursor the caller has
	 * already moved is still read from its first row; an empty cursor yields an empty list.
	 */
	private ArrayList<DataMp3> convertOwnDBCursorToArrayList(Cursor curTrack) {
		ArrayList<DataMp3> arrayTracks = new ArrayList<DataMp3>();
		DataMp3 mp3;
		if (curTrack.moveToFirst()) {
			if (curTrack != null) {

				do {

					mp3 = new DataMp3();
					mp3.setId(curTrack.getInt(curTrack.getColumnIndex(COL_ID)));

					// The _author column is read into link, the same pairing insertTrack and the
					// update methods use when writing.
					mp3.setLink(curTrack.getString(curTrack
							.getColumnIndex(COL_AUTHOR)));
					mp3.setTitle(curTrack.getString(curTrack
							.getColumnIndex(COL_TITLE)));
					mp3.setPath(curTrack.getString(curTrack
							.getColumnIndex(COL_PATH)));
					mp3.setLength(curTrack.getString(curTrack
							.getColumnIndex(COL_DURATION)));
					mp3.setSize(curTrack.getString(curTrack
							.getColumnIndex(COL_SIZE)));
					mp3.setDownloadPath(curTrack.getString(curTrack
							.getColumnIndex(COL_DOWNLOAD_PATH)));
					mp3.setDownloaded(curTrack.getInt(curTrack
							.getColumnIndex(COL_DOWNLOADED)));
					mp3.setBookmark(curTrack.getInt(curTrack
							.getColumnIndex(COL_BOOKMARK)));
					mp3.setImageLink(curTrack.getString(curTrack
							.getColumnIndex(COL_IMAGELINK)));
					mp3.setUploader(curTrack.getString(curTrack
							.getColumnIndex(COL_UPLOADER)));
					mp3.setPlayBackCount(curTrack.getString(curTrack
							.getColumnIndex(COL_PLAYBACKCOUNT)));
					mp3.setTagLirik(curTrack.getInt(curTrack
							.getColumnIndex(COL_TAGLIRIK)));
					arrayTracks.add(mp3);

				} while (curTrack.moveToNext());
			}
		}
		curTrack.close();

		return arrayTracks;
	}

	public boolean checkExisTrackByDownloadPathAndBookmarkFlag(
			String download_path, int flag) {
		// For download_path /a/O'x.mp3 and flag 1 the query ends WHERE _bookmark=1 AND
		// _download_path='/a/O''x.mp3'; the result is true when at least one row matches.
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE "
				+ COL_BOOKMARK + "=" + flag + " AND " + COL_DOWNLOAD_PATH
				+ "='" + sql_Statement(download_path) + "'";
		Cursor cursor = database.rawQuery(query, null);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	public boolean checkExisTrackByDownloadPathAndDownloadFlag(
			String download_path, int flag) {
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE "
				+ COL_DOWNLOADED + "=" + flag + " AND " + COL_DOWNLOAD_PATH
				+ "='" + sql_Statement(download_path) + "'";
		Cursor cursor = database.rawQuery(query, null);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * id and flag are ints, so they go into the SQL unquoted and need no escaping.
	 */
	public boolean checkExistTrackByDownloadFlag(int id, int flag) {
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE "
				+ COL_DOWNLOADED + "=" + flag + " AND " + COL_ID + "=" + id;
		Cursor cursor = database.rawQuery(query, null);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	public boolean checkExistTrackByDownloadPath(String download_path) {
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE "
				+ COL_DOWNLOAD_PATH + "='" + sql_Statement(download_path) + "'";
		Cursor cursor = database.rawQuery(query, null);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	public boolean checkExistTrackById(int id) {
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_ID
				+ "='" + id + "'";
		Cursor cursor = database.rawQuery(query, null);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	public boolean checkExistTrackByURL(String url) {
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_PATH
				+ "='" + sql_Statement(url) + "'";
		Cursor cursor = database.rawQuery(query, null);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * Returns the _tag_lirik value of the first row whose _path equals url, or -1 when no row
	 * matches.
	 */
	public int checkTagLirik(String url) {
		int result = -1;
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_PATH
				+ "='" + sql_Statement(url) + "'";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			result = cursor.getInt(cursor
					.getColumnIndex(TrackDal.COL_TAGLIRIK));
		}
		cursor.close();
		return result;
	}

	/**
	 * Closes only the database handle; a later getConnect builds a new helper and reopens it.
	 */
	public void close() {
		if (database != null) {
			database.close();
		}

	}

	/**
	 * Each call builds a new DB and replaces both dbHelper and database.
	 */
	public void getConnect() {
		dbHelper = new DB(context);
		database = dbHelper.getWritableDatabase();
	}

	public DataMp3 getTrackByDownloadPath(String downloaded_path) {

		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE "
				+ COL_DOWNLOAD_PATH + "='" + sql_Statement(downloaded_path)
				+ "'";
		Cursor curTrack = database.rawQuery(query, null);
		// With no matching row the list is empty and get(0) throws IndexOutOfBoundsException; with
		// several matches only the first is returned.
		return convertOwnDBCursorToArrayList(curTrack).get(0);
	}

	public ArrayList<DataMp3> getTracks() {
		// Highest _id first; getTracksByBookmarked and getTracksByDownloaded use the same order.
		String query = "SELECT * FROM " + TBL_TRACKS + " ORDER BY " + COL_ID
				+ " DESC";
		Cursor curTrack = database.rawQuery(query, null);
		return convertOwnDBCursorToArrayList(curTrack);

	}

	public ArrayList<DataMp3> getTracksByBookmarked() {
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_BOOKMARK
				+ "=1 ORDER BY " + COL_ID + " DESC";
		Cursor curTrack = database.rawQuery(query, null);
		return convertOwnDBCursorToArrayList(curTrack);

	}

	public ArrayList<DataMp3> getTracksByDownloaded() {
		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE "
				+ COL_DOWNLOADED + "=1 ORDER BY " + COL_ID + " DESC";
		Cursor curTrack = database.rawQuery(query, null);
		return convertOwnDBCursorToArrayList(curTrack);

	}

	public DataMp3 getTracksByID(int id) {
		ArrayList<DataMp3> arrayTracks = new ArrayList<DataMp3>();

		String query = "SELECT * FROM " + TBL_TRACKS + " WHERE " + COL_ID + "="
				+ id + " ORDER BY " + COL_ID + " DESC";
		Cursor curTrack = database.rawQuery(query, null);
		// moveToFirst here only tests whether a row exists; the converter moves back to the first
		// row on its own and closes the cursor. With no match, the cursor is closed here and null
		// is returned instead of an exception.
		if (curTrack.moveToFirst()) {
			if (curTrack != null) {
				arrayTracks = convertOwnDBCursorToArrayList(curTrack);
			}

		} else {
			curTrack.close();
			return null;
		}

		return arrayTracks.get(0);

	}

	public Long insertTrack(DataMp3 track) {
		ContentValues values = new ContentValues();
		values.put(COL_TITLE, track.getTitle());
		values.put(COL_AUTHOR, track.getLink());
		values.put(COL_BOOKMARK, track.getBookmark());
		values.put(COL_DURATION, track.getLength());
		values.put(COL_SIZE, track.getSize());
		values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
		values.put(COL_PATH, track.getPath());
		values.put(COL_DOWNLOADED, track.getDownloaded());
		values.put(COL_IMAGELINK, track.getImageLink());
		values.put(COL_UPLOADER, track.getUploader());
		values.put(COL_PLAYBACKCOUNT, track.getPlayBackCount());
		values.put(COL_TAGLIRIK, track.getTagLirik());
		// insert returns the new row id, or -1 when SQLite rejects the row; _id is not put, so the
		// database assigns it.
		return database.insert(TBL_TRACKS, null, values);
	}

	public boolean removeTracksByID(int id) {
		// True only when at least one row was deleted; an unknown id returns false.
		return database.delete(TBL_TRACKS, COL_ID + "=" + id, null) > 0;
	}

	/**
	 * Doubles the single quote. For example, O'Neil becomes O''Neil, which reads back as
	 * O'Neil inside a '...' literal. A null source throws NullPointerException.
	 */
	public String sql_Statement(String source) {
		return source.replace("'", "''");
	}

	public void updateBookmarked(int flag, int id) {

		// An id of 0 skips the update entirely; updateDownloaded and updateTrack apply the same
		// rule.
		if (id != 0) {
			ContentValues values = new ContentValues();
			values.put(COL_BOOKMARK, flag);

			database.update(TBL_TRACKS, values, COL_ID + "=" + id, null);
		}
	}

	public void updateBookmarkedByDownloadPath(int bookmark_flag,
			String download_path) {

		if (download_path != null) {
			ContentValues values = new ContentValues();
			values.put(COL_BOOKMARK, bookmark_flag);
			// The escaped path is placed inside the WHERE literal; a null path was already skipped
			// by the check above.
			download_path = sql_Statement(download_path);
			database.update(TBL_TRACKS, values, COL_DOWNLOAD_PATH + "='"
					+ download_path + "'", null);

		}
	}

	public void updateDownloaded(int flag, int id) {

		if (id != 0) {
			ContentValues values = new ContentValues();
			values.put(COL_DOWNLOADED, flag);

			database.update(TBL_TRACKS, values, COL_ID + "=" + id, null);
			// Logs after the update call whether or not any row matched, since the count that
			// update returns is not checked.
			Log.i("Update", "update downloaded");
		}
	}

	public void updateDownloadedByDownloadPath(DataMp3 track) {

		if (track.getDownloadPath() != null) {
			ContentValues values = new ContentValues();
			values.put(COL_DOWNLOADED, track.getDownloaded());
			String downloadPath = sql_Statement(track.getDownloadPath());
			// Besides the downloaded flag this also overwrites _path with the track's path; rows
			// are matched by _download_path.
			values.put(COL_PATH, track.getPath());
			database.update(TBL_TRACKS, values, COL_DOWNLOAD_PATH + "='"
					+ downloadPath + "'", null);

		}

	}

	public void updateTrack(DataMp3 track, int id) {

		if (id != 0) {
			// Writes every column except _id and _downloaded, so the row keeps its current
			// downloaded state.
			ContentValues values = new ContentValues();
			values.put(COL_AUTHOR, track.getLink());
			values.put(COL_BOOKMARK, track.getBookmark());
			values.put(COL_DURATION, track.getLength());
			values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
			values.put(COL_PATH, track.getPath());
			values.put(COL_SIZE, track.getSize());
			values.put(COL_TITLE, track.getTitle());
			values.put(COL_IMAGELINK, track.getImageLink());
			values.put(COL_UPLOADER, track.getUploader());
			values.put(COL_PLAYBACKCOUNT, track.getPlayBackCount());
			values.put(COL_TAGLIRIK, track.getTagLirik());
			database.update(TBL_TRACKS, values, COL_ID + "=" + id, null);
		}
	}

	public void updateTrackByPath(DataMp3 track, String mediapath) {

		// Null and empty mediapath are skipped; the match below is on _download_path, and this
		// variant writes _downloaded as well.
		if (mediapath != null && !mediapath.equals("")) {
			ContentValues values = new ContentValues();
			values.put(COL_AUTHOR, track.getLink());
			values.put(COL_BOOKMARK, track.getBookmark());
			values.put(COL_DURATION, track.getLength());
			values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
			values.put(COL_PATH, track.getPath());
			values.put(COL_SIZE, track.getSize());
			values.put(COL_TITLE, track.getTitle());
			values.put(COL_DOWNLOADED, track.getDownloaded());
			values.put(COL_IMAGELINK, track.getImageLink());
			values.put(COL_UPLOADER, track.getUploader());
			values.put(COL_PLAYBACKCOUNT, track.getPlayBackCount());
			values.put(COL_TAGLIRIK, track.getTagLirik());
			String mpath = sql_Statement(mediapath);
			database.update(TBL_TRACKS, values, COL_DOWNLOAD_PATH + "='"
					+ mpath + "'", null);

		}

	}
	public void updateTrackByTagLirik(DataMp3 track, String mediapath){
		
		// Unlike updateTrackByPath, rows are matched on _path and mediapath is not checked first,
		// so a null mediapath throws NullPointerException in sql_Statement.
		ContentValues values = new ContentValues();
		values.put(COL_AUTHOR, track.getLink());
		values.put(COL_BOOKMARK, track.getBookmark());
		values.put(COL_DURATION, track.getLength());
		values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
		values.put(COL_PATH, track.getPath());
		values.put(COL_SIZE, track.getSize());
		values.put(COL_TITLE, track.getTitle());
		values.put(COL_DOWNLOADED, track.getDownloaded());
		values.put(COL_IMAGELINK, track.getImageLink());
		values.put(COL_UPLOADER, track.getUploader());
		values.put(COL_PLAYBACKCOUNT, track.getPlayBackCount());
		mediapath = sql_Statement(mediapath);
		values.put(COL_TAGLIRIK, track.getTagLirik());
		database.update(TBL_TRACKS, values, COL_PATH + "='"
				+ mediapath + "'", null);
		
	}

}
