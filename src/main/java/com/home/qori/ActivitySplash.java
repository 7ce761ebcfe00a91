/*
 * Shows a full-screen animated splash screen, prepares app data, and then opens
 * NavigationDrawerMain. onCreate starts the logo animation, starts loading an interstitial ad if
 * JsonUtils supplies a unit id, and counts launches in GamePreferences. On the first launch it
 * runs ImportLyricsTask, which turns the asset lyric files into encrypted rows through
 * TrackDalLirics; it always runs FetchSettingsTask. FetchSettingsTask refreshes remote settings
 * when the stored day differs from today or no API value is stored. When it finishes,
 * openNextScreen waits SPLASH_DURATION and navigates, showing the ad first only if it has loaded,
 * unless back was pressed meanwhile.
 */
package com.home.qori;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.home.qori.business.GamePreferences;
import com.home.qori.business.JsonUtils;
import com.home.qori.business.MCrypt;
import com.home.qori.business.Ultils;
import com.home.qori.dals.TrackDalDataBaseHelper;
import com.home.qori.dals.TrackDalLirics;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.Date;

public class ActivitySplash extends AppCompatActivity {
    /**
     * Used by readFromAssets to decode the lyric files; ISO-8859-1 maps every byte to exactly one
     * char, so any byte sequence decodes without replacement errors.
     */
    public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    /**
     * Passphrase handed to AESCrypt by both AESStringText and AESDecStringText; stored lyrics can
     * only be read back with the same value, so changing it leaves rows already imported
     * undecryptable.
     */
    private final String aesKey = "public58GT";
    /**
     * Milliseconds openNextScreen waits, counted from the end of FetchSettingsTask rather than
     * from onCreate.
     */
    private static final int SPLASH_DURATION = 2500; // 2.5 second
    /**
     * Stays null when JsonUtils returns no interstitial id; openNextScreen uses that null to skip
     * the ad path entirely.
     */
    private InterstitialAd interstitial;
    /**
     * Read by the delayed Runnable in openNextScreen so that leaving with back does not later
     * start the main screen anyway.
     */
    private boolean mIsBackButtonPressed;
    ImageView splashImage;
    TextView splashTitle;
    /**
     * Assigned only inside ImportLyricsTask when its parameter is not "baru"; onCreate always
     * passes "baru", so on that path it stays null.
     */
    TrackDalDataBaseHelper dbHelper;

    @Override
    public void onBackPressed() {
        // Set the back-button-pressed flag to true
        mIsBackButtonPressed = true;
        super.onBackPressed();
    }

    /**
     * Builds one AnimatorSet in which the image shrinks and fades in while the title fades in
     * later.
     */
    private void animation() {

        // Going from 5 to 1 shrinks the image from five times its size down to normal size.
        ObjectAnimator imageScaleX = ObjectAnimator.ofFloat(splashImage, "scaleX", 5,1);
        imageScaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        imageScaleX.setDuration(1200);

        ObjectAnimator imageScaleY = ObjectAnimator.ofFloat(splashImage, "scaleY", 5,1);
        imageScaleY.setInterpolator(new AccelerateDecelerateInterpolator());
        imageScaleY.setDuration(1200);

        ObjectAnimator imageFadeIn = ObjectAnimator.ofFloat(splashImage, "alpha", 0, 1);
        imageFadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        imageFadeIn.setDuration(1200);

        // The title's own 1700 ms start delay holds it back until the 1200 ms image effects are
        // over.
        ObjectAnimator titleFadeIn = ObjectAnimator.ofFloat(splashTitle, "alpha", 0, 1);
        titleFadeIn.setStartDelay(1700);
        titleFadeIn.setDuration(500);
        titleFadeIn.start();

        AnimatorSet set = new AnimatorSet();
        set.play(imageScaleX)
                .with(imageScaleY)
                .with(imageFadeIn)
                .with(titleFadeIn);

        // This delay postpones every animator in the set, so the image effect runs from about 0.5
        // s to 1.7 s after this call.
        set.setStartDelay(500);
        set.start();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added, so this
        // has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        splashImage=(ImageView)findViewById(R.id.imageView);
        splashTitle=(TextView)findViewById(R.id.textView);
        SharedPreferences prefs;
        // Writes a fixed string under this key in the default preferences; commit writes
        // synchronously, so the value is stored before the background tasks start.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("is_lagunya_saja", "AES_KEY_PLACEHOLDER");
        editor.commit();

           animation();

        // Without an id from JsonUtils no ad object is made and the splash goes straight to the
        // main screen.
        JsonUtils Class_JsonPrs_UrlApi=new JsonUtils(ActivitySplash.this);
        String Api_Finall_Print=Class_JsonPrs_UrlApi.getData_interestial_id();

        if(Api_Finall_Print!=null) {
            interstitial = new InterstitialAd(ActivitySplash.this);
            interstitial.setAdUnitId(Api_Finall_Print);
            // Loading starts now so the ad has the whole splash time to arrive; openNextScreen
            // shows it only if isLoaded is already true by then.
            requestNewInterstitial();
        }
        // After the increment a value of 1 means the stored count was 0: stored 0 gives 1 and runs
        // the import, stored 1 gives 2 and skips it.
        int launch_app = GamePreferences.restoreNumGameLaunch(ActivitySplash.this);

        launch_app += 1;
        GamePreferences.saveNumGameLaunch(ActivitySplash.this, launch_app);
        // Passing "baru" makes ImportLyricsTask skip its database-helper step.
        if (launch_app == 1) new ImportLyricsTask().execute("baru");
        // On the default serial AsyncTask executor this starts only after any import has finished,
        // so on a first launch navigation also waits for the import.
        new FetchSettingsTask().execute("");


    }
    /**
     * The greedy pattern removes everything from the first "(" to the last ")", so "Cinta (Live)
     * (Remix)" becomes "Cinta". A "feat" word with whitespace on both sides, in any case, is then
     * cut together with the rest of the line: "Lagu Feat Andi" becomes "Lagu".
     */
    private static String cleanUpTitle(String dirtyTitle) {
        String newTitle = dirtyTitle;
        newTitle = newTitle.replaceAll("\\(.*\\)", ""); //Menghapus sesuatu(kata-kata) yg ada dalam tanda kurung (...)
        newTitle = newTitle.replaceAll("(?i)\\s+(feat|feat.)\\s+.*$","");
        newTitle = newTitle.trim();
        return newTitle;
    }
    /**
     * Picks the part of a "artist - title" style name that is not the artist. For "armada - mau
     * dibawa kemana" with artist "armada", part 0 contains the artist, so " mau dibawa kemana" is
     * returned. When part 0 lacks the artist, part 0 is kept. A name without "-" is returned
     * unchanged, and segments after the second are ignored.
     */
    private static String getArtistUpTitle(String get_title,String get_Artist) {

        String newTitle = get_title;
        if (get_title.contains("-")) {
                String FixTitle[] = get_title.split("-");
                if (FixTitle[0].toLowerCase().contains(get_Artist.toLowerCase())) {
                    newTitle = FixTitle[1];
                } else {
                    newTitle = FixTitle[0];
                }
            }
        return newTitle;
    }

    private class ImportLyricsTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {

           // onCreate passes "baru", so on the path shown this block is skipped.
           if(!params[0].equals("baru")){
            dbHelper = new TrackDalDataBaseHelper(ActivitySplash.this);
            dbHelper.openDataBase();
            dbHelper.close();
           }
                TrackDalLirics trackDalLirics=new TrackDalLirics(ActivitySplash.this);

                // One connection is opened before the loop, used by every insertTrack and closed
                // after the loop, including after an IOException.
                trackDalLirics.getConnect();
                AssetManager assetManager = getAssets();
                String[] files = null;
                try {
                    files = assetManager.list("LIRICS");
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            String folder = files[i];
                            Log.d("folder", folder);
                            String[] songFiles = assetManager.list("LIRICS/" + folder);
                            for (int i2 = 0; i2 < songFiles.length; i2++) {
                                String lyricText = readFromAssets(ActivitySplash.this, "LIRICS/" + folder + "/" + songFiles[i2]);
                                String lagu = songFiles[i2].replace(".txt", "");
                                int chord = 0;
                                // Checked on the raw file name before lowercasing, so only these
                                // exact spellings mark a chord file; "Chord" does not.
                                if (lagu.contains("chord") || lagu.contains("CHORD") || lagu.contains("KORD")) {
                                    chord = 1;
                                }

                                // Lowercases the file name, normalizes some artist spellings and
                                // drops symbols, then lets getArtistUpTitle keep the side of "-"
                                // without the folder name. Site names and chord or guitar words
                                // are then stripped, "+" becomes a space, double spaces and "()"
                                // are removed, and finally the folder name is removed. These are
                                // regex replacements, so "." and the folder name act as patterns.
                                // Example: "armada band - mau dibawa kemana chord" with folder
                                // "armada" becomes " mau dibawa kemana " and then, after
                                // cleanUpTitle, "mau dibawa kemana".
                                lagu = getArtistUpTitle(lagu.toLowerCase().replaceAll("afgan", "afghan").toLowerCase().replaceAll("back bone", "backbone").toLowerCase().replaceAll("angkasa band", "angkasa").toLowerCase().replaceAll("armada band", "armada").toLowerCase().replaceAll("aurora band", "aurora").toLowerCase().replaceAll("goliath band", "goliath").toLowerCase().replaceAll("sembilan band", "sembilan").toLowerCase().replaceAll("j-rocks", "jrocks").toLowerCase().replaceAll("naff", "").toLowerCase().replaceAll("e. king", "e king").toLowerCase().replaceAll("&", "").toLowerCase().replaceAll("#", "").toLowerCase().replaceAll("'", "").toLowerCase().replaceAll("039;", "").toLowerCase().replaceAll("acha", "acha septriasa"),folder).toLowerCase().replaceAll("www.liriklagu.info", "").toLowerCase().replaceAll("liriklagu", "").toLowerCase().replaceAll("lirik lagu", "").toLowerCase().replaceAll("chord", "").toLowerCase().replaceAll("kord", "").toLowerCase().replaceAll("cord", "").toLowerCase().replaceAll("gitar", "").toLowerCase().replaceAll("\\+", " ").toLowerCase().replaceAll("&amp", "&").toLowerCase().replaceAll("lirics", "").toLowerCase().replaceAll("lyrics", "").toLowerCase().replaceAll("lirik", "").toLowerCase().replaceAll("  ", "").toLowerCase().replaceAll("\\(\\)", "").toLowerCase().replaceAll(folder, "");

                                String Fix_Title = cleanUpTitle(lagu);
                                // The artist gets the same bracket and "feat" cleanup as the
                                // title.
                                String Fix_Artist = cleanUpTitle(folder);

                                Fix_Title = Ultils.capitalizeds(Fix_Title);
                                Fix_Artist = Ultils.capitalizeds(Fix_Artist);
                                Log.d("insert", Fix_Title);
                                Log.d("insert", Fix_Artist);
                                Log.d("insert2", lyricText);
                                // Lyrics are stored encrypted; if encryption fails, AESStringText
                                // returns "" and an empty text is stored.
                                trackDalLirics.insertTrack(Fix_Title, Fix_Artist, AESStringText(lyricText), chord);

                            }
                        }
                    }
                } catch (IOException e) {
                    // An IOException ends the whole walk, so the files not yet read are not
                    // imported.
                    e.printStackTrace();
                }

                // Now CLose it
                trackDalLirics.close();

            // The result is only passed to logFinished, which ignores it.
            return "Executed";
        }

        protected void logFinished(String v) {
        
              Log.d("LOGGGG","SELESAIIIIIIIIIIIIIIIIIIIIIIIII");
        }

        @Override
        protected void onPostExecute(String result) {
            logFinished(result);
        }
    }

    /**
     * Reads an asset line by line and keeps only lines free of HTML markup, post metadata, chord
     * notes, links and HTML entities, each followed by "\n". The first group of tests is
     * case-insensitive, while "http", "liriklagu" and "&#" are matched case-sensitively. Failing
     * to open the asset throws to the caller. A read error partway through returns only the lines
     * collected so far, and the reader is closed in both cases.
     */
    public static String readFromAssets(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(filename), ISO_8859_1));
        StringBuilder sb = new StringBuilder();

        // Keep only lines that are not markup, links or chord notes
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                if (!line.toLowerCase().contains("</div>") && !line.toLowerCase().contains("</span>") && !line.toLowerCase().contains("itemscope") && !line.toLowerCase().contains("posting") && !line.toLowerCase().contains("posted") && !line.toLowerCase().contains("chord") && !line.toLowerCase().contains("kunci gitar") && !line.contains("http") && !line.contains("liriklagu") && !line.contains("&#")) {
                    sb.append(line + "\n");
                }
            }
        } catch (IOException e) {
            System.out.println("Can't read file.");
        } finally {
            reader.close();
        }
        return sb.toString();

    }
    /**
     * Returns "" on a GeneralSecurityException instead of throwing, so callers cannot tell a
     * failure from encrypting an empty text.
     */
    public String AESStringText(String msg) {
        String messageAfterEncrypt = "";

        try {

            messageAfterEncrypt = AESCrypt.encrypt(aesKey, msg);

        } catch (GeneralSecurityException e) {

            e.printStackTrace();

        }
        return messageAfterEncrypt;
    }
    /**
     * Counterpart of AESStringText, using the same aesKey; a wrong key or malformed input yields
     * "".
     */
    public String AESDecStringText(String msg) {
        String messageAfterDecrypt = "";

        try {

            messageAfterDecrypt = AESCrypt.decrypt(aesKey, msg);

        } catch (GeneralSecurityException e) {

            e.printStackTrace();

        }
        return messageAfterDecrypt;
    }
    private class FetchSettingsTask extends AsyncTask<String, String, String> {


	        @Override
	        protected String doInBackground(String... params) {
                // Resets the stored fragment index to 0 on every launch.
                GamePreferences.saveCurrentFragment(ActivitySplash.this, 0);

                    boolean CekFirstOpens=false;
                    // Compares today's YEAR*1000+DAY_OF_YEAR code with the one saved after the
                    // last successful fetch, so this is true once per new calendar day.
                    if(toJulianDate(new Date())!=GamePreferences.restoreLastDateAdShown(ActivitySplash.this)){
                        CekFirstOpens=true;
                                }

                       // When it is the same day and an API value is already stored, nothing is
                       // fetched and the task returns at once.
                       if(CekFirstOpens || GamePreferences.restoreCurrentApi(ActivitySplash.this)==null) {

                        if ((Ultils.isConnectingToInternet(ActivitySplash.this))) {

                            String Package_Name = getPackageName();
                            MCrypt mcrypt = new MCrypt();
                            String Encrypted_Package_Name = null;
                            try {
                                // The package name is encrypted with MCrypt and hex-encoded to
                                // serve as the id sent to the server; on any exception it stays
                                // null and the fetch is skipped.
                                Encrypted_Package_Name = MCrypt.bytesToHex(mcrypt.encrypt(Package_Name));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (Encrypted_Package_Name != null) {
                                // Runs before the JsonUtils getters below; its return value is
                                // always false and is ignored.
                                get_Data_App(Encrypted_Package_Name);

                                    JsonUtils Class_JsonPrs_UrlApi = new JsonUtils(ActivitySplash.this);
                                    String Api_Finall_Print = Class_JsonPrs_UrlApi.getDataApiSoundCloud();

                                    if (Api_Finall_Print != null) {
                                        // Only a value longer than 5 characters is accepted, and
                                        // the day is saved only then, so a failed fetch is retried
                                        // on the next launch.
                                        if (Api_Finall_Print.length() > 5) {
                                            GamePreferences.saveCurrentApi(ActivitySplash.this, Api_Finall_Print);
                                            GamePreferences.saveLastDateAdShown(ActivitySplash.this, toJulianDate(new Date()));
                                            Api_Finall_Print = Class_JsonPrs_UrlApi.getData_tabUtama_SoundPage_KW_Search();
                                            Log.d("apinyadata", Api_Finall_Print);
                                            Log.d("apinyadata", Api_Finall_Print);

                                            // Cached files data1, data2 and data5 to data10 are
                                            // deleted only on a new day, not when the refresh ran
                                            // just because no API value was stored; data3 and
                                            // data4 are never touched here.
                                            File data_1 = new File(ActivitySplash.this.getApplicationInfo().dataDir + "/data_xml/data1.txt");
                                            if (data_1.exists() && CekFirstOpens==true) {
                                                data_1.delete();
                                            }
                                            File data_2 = new File(ActivitySplash.this.getApplicationInfo().dataDir + "/data_xml/data2.txt");
                                            if (data_2.exists() && CekFirstOpens==true) {
                                                data_2.delete();
                                            }
                                            File data_5 = new File(ActivitySplash.this.getApplicationInfo().dataDir + "/data_xml/data5.txt");
                                            if (data_5.exists() && CekFirstOpens==true) {
                                                data_5.delete();
                                            }

                                            File data_6 = new File(ActivitySplash.this.getApplicationInfo().dataDir + "/data_xml/data6.txt");
                                            if (data_6.exists() && CekFirstOpens==true) {
                                                data_6.delete();
                                            }
                                            File data_7 = new File(ActivitySplash.this.getApplicationInfo().dataDir + "/data_xml/data7.txt");
                                            if (data_7.exists() && CekFirstOpens==true) {
                                                data_7.delete();
                                            }
                                            File data_8 = new File(ActivitySplash.this.getApplicationInfo().dataDir + "/data_xml/data8.txt");
                                            if (data_8.exists() && CekFirstOpens==true) {
                                                data_8.delete();
                                            }
                                            File data_9 = new File(ActivitySplash.this.getApplicationInfo().dataDir + "/data_xml/data9.txt");
                                            if (data_9.exists() && CekFirstOpens==true) {
                                                data_9.delete();
                                            }
                                            File data_10 = new File(ActivitySplash.this.getApplicationInfo().dataDir + "/data_xml/data10.txt");
                                            if (data_10.exists() && CekFirstOpens==true) {
                                                data_10.delete();
                                            }


                                            // The player flag is true only when the trimmed value
                                            // is exactly "1"; null or any other value stores
                                            // false.
                                            Api_Finall_Print = Class_JsonPrs_UrlApi.getData_isPlayerYT();

                                        if (Api_Finall_Print != null) {
                                            if (Api_Finall_Print.trim().equals("1")) {
                                                GamePreferences.saveIsPlayerApi(ActivitySplash.this, true);
                                            } else {
                                                GamePreferences.saveIsPlayerApi(ActivitySplash.this, false);
                                            }
                                        } else {
                                            GamePreferences.saveIsPlayerApi(ActivitySplash.this, false);
                                        }
                                    }
                                    }
                            }
                        }
                    }

	            // onPostExecute passes this value to openNextScreen, which does not use it.
	            return "";
	        }


	        @Override
	        protected void onPostExecute(String result) {
                openNextScreen(result);
	        }
	    }

    /**
     * onPostExecute runs on the main thread, so this Handler binds to the main looper and the
     * Runnable runs there after SPLASH_DURATION.
     */
    private void openNextScreen(String v) {
        new Handler().postDelayed(new Runnable() {
            /*
             * runs after 2.5 second
             */
            @Override
            public void run() {
                if ( !mIsBackButtonPressed ) {
                    if(interstitial!=null) {
                        // The listener is set before show so that closing the ad is what opens the
                        // main screen.
                        interstitial.setAdListener(new AdListener() {

                            @Override
                            public void onAdClosed() {
                                // use the methods here to open new activity
                                Intent menuIntent = new Intent(ActivitySplash.this, NavigationDrawerMain.class);
                                ActivitySplash.this.finish();
                                startActivity(menuIntent);
                                ActivitySplash.this.overridePendingTransition(0, 0);
                                ActivitySplash.this.finish();
                            }
                        });
                        // A not-yet-loaded ad is not waited for; navigation happens immediately.
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        } else {
                            Intent menuIntent = new Intent(ActivitySplash.this, NavigationDrawerMain.class);
                            startActivity(menuIntent);
                            ActivitySplash.this.overridePendingTransition(0, 0);
                            ActivitySplash.this.finish();
                        }
                    }else{
                        Intent menuIntent = new Intent(ActivitySplash.this, NavigationDrawerMain.class);
                        startActivity(menuIntent);
                        ActivitySplash.this.overridePendingTransition(0, 0);
                        ActivitySplash.this.finish();
                    }
                }
            }
        }, SPLASH_DURATION); // time in milliseconds (1 second = 1000 ms)
    }
    /**
     * Requests app data for this category and encrypted id; a response longer than 15 characters
     * is stored through JsonUtils as data_app.txt. Shorter or null responses leave the stored file
     * as it was, and the method returns false either way.
     */
    public boolean get_Data_App(String Product_ID){

        JsonUtils Class_JsonPrs_UrlApi = new JsonUtils(ActivitySplash.this);
        String Api_Finall_Print = JsonUtils
                .getJSONString("https://data-host.example/data_app/"+getString(R.string.cat_id_video_category)+"?cek_data_aplikasi=1&cat_ext=" + Product_ID);
        InputStream stream = null;
        if (Api_Finall_Print != null) {
            if (Api_Finall_Print.length() > 15) {
                try {
                    stream = new ByteArrayInputStream(Api_Finall_Print.getBytes("UTF-8"));
                    try {
                        JsonUtils.SaveStreamToAsset(stream, "data_app.txt");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException f) {
                    f.printStackTrace();
                }
            }
        }
        return false;
    }
    /**
     * Encodes a date as YEAR*1000 + DAY_OF_YEAR, for example day 64 of year Y gives Y*1000 + 64.
     * Since a day of the year never exceeds 366, each calendar day gets a distinct value. A null
     * date gives 0.
     */
    public static Integer toJulianDate(Date date) {
        if(date == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }
    /**
     * Registering the emulator as a test device makes the emulator receive test ads.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        interstitial.loadAd(adRequest);
    }

}
