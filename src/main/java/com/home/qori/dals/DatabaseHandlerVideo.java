/*
 * Stores favorite videos in a local SQLite table named Favorite, one row per PojoVideo with an
 * integer key and nine text columns. AddtoFavorite and RemoveFav each open a writable handle,
 * change rows and close it. getAllData and getFavRow read rows back by column position and rebuild
 * PojoVideo objects, so the column order in onCreate and the getString indices there must stay in
 * step. The nested DatabaseManager enum holds one handler and one open database for callers that
 * share a connection.
 */
package com.home.qori.dals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.home.qori.yutubcon.PojoVideo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandlerVideo extends SQLiteOpenHelper{

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "db_video_fav";

    // Favorites table name
    private static final String TABLE_NAME = "Favorite";

    // Favorites Table Columns names
    private static final String KEY_ID = "id";
    /**
     * vid is a column of its own, apart from the row key id; lookups and deletes in this class
     * match on videoid, not on vid.
     */
    private static final String KEY_VID = "vid";
    private static final String KEY_VIDEO_ID = "videoid";
    private static final String KEY_VIDEO_NAME = "videoname";
    private static final String KEY_VIDEO_URL = "videourl";
    private static final String KEY_VIDEO_DURATION = "videoduration";
    private static final String KEY_VIDEO_CATEGORYNAME = "videocatname";
    private static final String KEY_VIDEO_CATEGORYID = "videocatid";
    private static final String KEY_VIDEO_DESCRIPTION = "videodesc";
    private static final String KEY_VIDEO_IMAGE_URL= "imageurl";

    public DatabaseHandlerVideo(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the cursor positions 0 to 9 that getAllData and getFavRow read,
        // so adding or reordering a column means updating those indices too. id as INTEGER PRIMARY
        // KEY receives a value from SQLite whenever an insert leaves it out.
        String CREATE_FAVORITE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_VID + " TEXT,"
                + KEY_VIDEO_ID + " TEXT,"+ KEY_VIDEO_NAME + " TEXT,"
                + KEY_VIDEO_URL + " TEXT," + KEY_VIDEO_DURATION + " TEXT,"
                + KEY_VIDEO_CATEGORYNAME + " TEXT," + KEY_VIDEO_CATEGORYID + " TEXT,"
                + KEY_VIDEO_DESCRIPTION+ " TEXT," + KEY_VIDEO_IMAGE_URL+ " TEXT"
                +")";
        db.execSQL(CREATE_FAVORITE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when DATABASE_VERSION rises above the version stored on the device; dropping
        // the table discards every saved favorite before onCreate rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void AddtoFavorite(PojoVideo video) {
        SQLiteDatabase db = this.getWritableDatabase();

        // id is not put, so SQLite assigns it; nothing stops the same videoid being inserted
        // twice, which gives duplicate rows.
        ContentValues values = new ContentValues();
        values.put(KEY_VID, video.getVId());
        values.put(KEY_VIDEO_ID, video.getVideoId());
        values.put(KEY_VIDEO_NAME, video.getVideoName());
        values.put(KEY_VIDEO_URL, video.getVideoUrl());
        values.put(KEY_VIDEO_DURATION, video.getDuration());
        values.put(KEY_VIDEO_CATEGORYNAME, video.getCategoryName());
        values.put(KEY_VIDEO_CATEGORYID, video.getCategoryId());
        values.put(KEY_VIDEO_DESCRIPTION, video.getDescription());
        values.put(KEY_VIDEO_IMAGE_URL, video.getImageUrl());
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void RemoveFav(String Id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row whose videoid equals Id, so duplicates go together; an Id with no
        // match deletes nothing and raises no error.
        db.delete(TABLE_NAME, KEY_VIDEO_ID + " = ?",
                new String[]{Id});
        db.close();
    }

    /**
     * Returns an empty list when the table has no rows. There is no ORDER BY, videos row order is
     * whatever SQLite returns.
     */
    public List<PojoVideo> getAllData() {
        List<PojoVideo> videos = new ArrayList<PojoVideo>();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME ;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                PojoVideo video = new PojoVideo();
                // Column 0 is the integer key, read as text and parsed back to int; the other nine
                // columns map one to one onto the setters in CREATE TABLE order.
                video.setId(Integer.parseInt(cursor.getString(0)));
                video.setVId(cursor.getString(1));
                video.setVideoId(cursor.getString(2));
                video.setVideoName( cursor.getString(3));
                video.setVideoUrl( cursor.getString(4));
                video.setDuration(cursor.getString(5));
                video.setCategoryName(cursor.getString(6));
                video.setCategoryId(cursor.getString(7));
                video.setDescription(cursor.getString(8));
                video.setImageUrl(cursor.getString(9));
                // Adding video to list
                videos.add(video);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videos;
    }
    public List<PojoVideo> getFavRow(String Id) {
        List<PojoVideo> videos = new ArrayList<PojoVideo>();
        // The ? placeholder binds Id as an argument, so quotes in Id need no escaping. The list is
        // empty when no row matches and holds several entries when the same videoid was added more
        // than once.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME +" WHERE "+ KEY_VIDEO_ID + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{Id});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                PojoVideo video = new PojoVideo();
                video.setId(Integer.parseInt(cursor.getString(0)));
                video.setVId(cursor.getString(1));
                video.setVideoId(cursor.getString(2));
                video.setVideoName( cursor.getString(3));
                video.setVideoUrl( cursor.getString(4));
                video.setDuration(cursor.getString(5));
                video.setCategoryName(cursor.getString(6));
                video.setCategoryId(cursor.getString(7));
                video.setDescription(cursor.getString(8));
                video.setImageUrl(cursor.getString(9));
                // Adding video to list
                videos.add(video);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videos;
    }

    /**
     * Enum singleton holding one open database. init builds a new DatabaseHandlerVideo on every call,
     * but opens the database only while isDbClosed is true. closeDatabase does nothing until init
     * has opened it.
     */
    public enum DatabaseManager {
        INSTANCE;
        private boolean isDbClosed = true;
        private SQLiteDatabase db;
        DatabaseHandlerVideo databaseHandler;

        public void closeDatabase(){
            // Closes only when init has opened the database and no close has run since; setting
            // isDbClosed back to true lets a later init open it again.
            if(!isDbClosed && db != null){
                isDbClosed = true;
                db.close();
                databaseHandler.close();
            }
        }
        public void init(Context context) {
            // A new handler replaces the old one on each call; while the database is already open,
            // db keeps the handle taken from the earlier handler.
            databaseHandler = new DatabaseHandlerVideo(context);
            if(isDbClosed){
                isDbClosed = false;
                db = databaseHandler.getWritableDatabase();
            }
        }
        public boolean isDatabaseClosed() {
            return isDbClosed;
        }
    }
}
