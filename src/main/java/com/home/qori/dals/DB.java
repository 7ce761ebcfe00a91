/*
 * Opens the tracks database and creates its single _track table the first time it is opened.
 * Raising the version makes onUpgrade drop the table and build it again, so every stored track is
 * lost.
 */
package com.home.qori.dals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tracks database that TrackDal opens: the _track table with the columns TrackDal names.
 */
public class DB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "qori_tracks.db";
	/**
	 * Compared with the stored version on open; a higher value runs onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;

	public DB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows inserted without them get bookmark 0, downloaded 0 and tagLirik -1.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TrackDal.TBL_TRACKS + " ("
				+ TrackDal.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TrackDal.COL_TITLE + " TEXT, "
				+ TrackDal.COL_CONTENT + " TEXT, "
				+ TrackDal.COL_AUTHOR + " TEXT, "
				+ TrackDal.COL_PATH + " TEXT, "
				+ TrackDal.COL_BOOKMARK + " INTEGER DEFAULT 0, "
				+ TrackDal.COL_DURATION + " TEXT, "
				+ TrackDal.COL_SIZE + " TEXT, "
				+ TrackDal.COL_DOWNLOAD_PATH + " TEXT, "
				+ TrackDal.COL_DOWNLOADED + " INTEGER DEFAULT 0, "
				+ TrackDal.COL_IMAGELINK + " TEXT, "
				+ TrackDal.COL_UPLOADER + " TEXT, "
				+ TrackDal.COL_PLAYBACKCOUNT + " TEXT, "
				+ TrackDal.COL_TAGLIRIK + " INTEGER DEFAULT -1)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table with all its rows before recreating it.
		db.execSQL("DROP TABLE IF EXISTS " + TrackDal.TBL_TRACKS);
		onCreate(db);
	}
}
