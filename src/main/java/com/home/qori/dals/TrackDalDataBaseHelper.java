package com.home.qori.dals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt database copied from the assets folder. onCreate and onUpgrade are empty, so
 * this class never defines or migrates the schema itself.
 */
public class TrackDalDataBaseHelper extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "multilpodcast_player";
 
    private static final String DB_PATH_SUFFIX = "/databases/";
    private static final int DATABASE_VERSION = 1;
    /**
     * Each constructor overwrites this static field. The static path and copy methods use
     * whichever context was set last.
     */
    static Context context;
    
	public TrackDalDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		TrackDalDataBaseHelper.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
     * Returns the absolute path of this app's database file.
     *
     * @return the absolute path of the database file inside the app's
     *         data directory.
     */
    private static String getDatabasePath() {
        return context.getApplicationInfo().dataDir + DB_PATH_SUFFIX
                + DATABASE_NAME;
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transfering bytestream.
     */
    public void CopyDataBaseFromAsset() throws IOException{
        // The asset file must carry exactly DATABASE_NAME, or open throws IOException.
        InputStream myInput = context.getAssets().open(DATABASE_NAME);
 
        // Path to the just created empty db
        String outFileName = getDatabasePath();
 
        // if the path doesn't exist first, create it
        File f = new File(context.getApplicationInfo().dataDir + DB_PATH_SUFFIX);
        // mkdir creates only the last directory. It relies on dataDir already existing.
        if (!f.exists())
            f.mkdir();
 
        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
 
        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. With a non-empty buffer it never
        // returns 0.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
 
        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
 
    }
 
    /**
     * The asset is copied only when the database file is missing, so an existing file is never
     * replaced. A copy failure is rethrown unchecked.
     */
    public SQLiteDatabase openDataBase() {
        File database = context.getDatabasePath(DATABASE_NAME);
 
        if (!database.exists()) {
            // Database does not exist so copy it from assets here
            try {
                CopyDataBaseFromAsset();
                System.out.println("Copying sucess from Assets folder");
            
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);
            }
        }
        // NO_LOCALIZED_COLLATORS lets the copied file open without an android_metadata locale
        // table.
        return SQLiteDatabase.openDatabase(database.getPath(), null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS
                        | SQLiteDatabase.CREATE_IF_NECESSARY);
    }
}
