/*
 * Opens the lyrics SQLite database and creates its single table on first use: an autoincrement id,
 * title, artist, a chord flag that defaults to 0, the lyric text and a link. The table and column
 * names come from the TrackDalLirics constants, so renaming one there changes the schema here.
 */
package com.home.qori.dals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The lyrics database that TrackDalLirics opens: the _lirics table with the columns
 * TrackDalLirics names. The lyric text is stored encrypted.
 */
public class DBLirics extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "qori_lirics.db";
	/**
	 * Raising this makes onUpgrade run, which drops the table with every stored lyric before
	 * creating it again empty.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBLirics(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TrackDalLirics.TBL_LIRICS + " ("
				+ TrackDalLirics.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TrackDalLirics.COL_TITLE + " TEXT, "
				+ TrackDalLirics.COL_ARTIST + " TEXT, "
				+ TrackDalLirics.COL_CORDGITAR + " INTEGER DEFAULT 0, "
				+ TrackDalLirics.COL_LIRICSTEXT + " TEXT, "
				+ TrackDalLirics.COL_LINK + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TrackDalLirics.TBL_LIRICS);
		onCreate(db);
	}
}
