/*
 * Checks once whether a newer app is available and, on a later construction, tells the user to
 * install it. The constructor reads a stored flag. If it is false, it fetches JSON from the server
 * and saves the "com_Update" string and "showUpdate" boolean to the "SettingGame" preferences. If
 * it is true and the stored id is longer than five characters, a non-cancelable dialog is posted
 * after 1.5 seconds; it opens the store page for that id and ends the process. After true is
 * saved, the server is no longer asked.
 */
package com.home.qori;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpdateBuilder
{
	private String url = "https://appserver.example/app/next.php?id=55";
	private String serverUrl = "https://appserver.example/";
	private String dataJson = null;
    private boolean isUpdate = false;
    private Context context = null;
    private String comAppUpdate=null;
	
	public UpdateBuilder(Context context)
    {
		this.context=context;
        isUpdate = getisUpdate();
        if(!isUpdate)
        {
            requestDataJson();
        }else {
            comAppUpdate = getComApkUpdate();
            if (comAppUpdate != null){
                if (comAppUpdate.length()>5){
                    // Handler() binds to the calling thread's looper, so the constructor must run
                    // on a looper thread such as the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            showMessageUpdate();
                        }
                    }, 1500);
                }
            }
        }
	}
    
    private boolean getisUpdate()
    {
        SharedPreferences prefs=context.getSharedPreferences("SettingGame", Context.MODE_PRIVATE);
        return prefs.getBoolean("saveisUpdate", false);}
    private String  getComApkUpdate(){
        SharedPreferences prefs=context.getSharedPreferences("SettingGame", Context.MODE_PRIVATE);
        return prefs.getString("getComApkUpdate", null);}
    private void saveComApkUpdate()
    {
        SharedPreferences prefs=context.getSharedPreferences("SettingGame", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("getComApkUpdate", comAppUpdate);
        ed.commit();
    }
    private void saveisUpdate()
    {
        SharedPreferences prefs=context.getSharedPreferences("SettingGame", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("saveisUpdate", isUpdate);
        ed.commit();
    }
    private void showMessageUpdate()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("PERHATIAN!!!");
        builder.setMessage("Aplikasi Ini sudah Di Update.\r\nSilahkan Install Versi Terbaru");
        builder.setIcon(R.drawable.ic_logo);
        builder.setCancelable(false);
        builder.setNeutralButton("Install Versi Baru", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                Log.d("ttt",comAppUpdate);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + comAppUpdate)));
                // Ends the whole process after starting the store activity, so the user cannot go
                // on using this app from the dialog.
                System.exit(0);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show(); //show the alert
    }
	/**
	 * Returns null when the text is null, is not a JSON object, or lacks "isUpdateGame" or
	 * "com_Update", because the JSONException is caught here.
	 */
	private static String getDataComUpdateJson(String jsonString)
	{
		String comUpdate = null;
		try
		{
			if(jsonString!=null)
			{
				JSONObject obj = new JSONObject(jsonString);
				if(obj!=null)
				{
					JSONObject updateInfo = obj.getJSONObject("isUpdateGame");
					if(updateInfo!=null)
					{
						comUpdate = updateInfo.getString("com_Update");
					}
				}
			}			
		}catch(JSONException jex)
		{
			jex.printStackTrace();
		}
		return comUpdate;
	}
    /**
     * Same lookup as getDataComUpdateJson but for the "showUpdate" boolean, and any missing key or
     * bad JSON yields false.
     */
    private static boolean getDataJsonisUpdate(String jsonString)
    {
        boolean showUpdate = false;
        try
        {
            if(jsonString!=null)
            {
                JSONObject obj = new JSONObject(jsonString);
                if(obj!=null)
                {
                    JSONObject updateInfo = obj.getJSONObject("isUpdateGame");
                    if(updateInfo!=null)
                    {
                        showUpdate = updateInfo.getBoolean("showUpdate");
                    }
                }
            }
        }catch(JSONException jex)
        {
            jex.printStackTrace();
        }
        return showUpdate;
    }
	/**
	 * The full url is passed to the interface method even though a base URL is set. Both stored
	 * values are written only when the reply body is longer than five characters.
	 */
	private void requestDataJson()
	{
		Retrofit retrofit = new Retrofit.Builder().baseUrl(serverUrl).build();
        RequestInteface api = retrofit.create(RequestInteface.class);
        Call<ResponseBody> call = api.getResultAppDataAsJSON(url);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable throwable) {
				throwable.printStackTrace();
			}

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					// For an unsuccessful HTTP status Retrofit gives a null body, so the call
					// throws and the generic catch leaves the stored values unchanged.
					String jsonString = response.body().string();
					if(jsonString!=null)
					{
						if(jsonString.length()>5)
						{
                            comAppUpdate = getDataComUpdateJson(jsonString);
                            isUpdate = getDataJsonisUpdate(jsonString);
                            saveComApkUpdate();
                            saveisUpdate();
						}
					}
				} catch (Exception e) {e.printStackTrace();	}
			}
        });
	}
	
}
