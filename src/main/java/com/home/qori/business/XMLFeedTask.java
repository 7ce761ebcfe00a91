/*
 * Downloads a feed URL as text off the UI thread and passes it to a Handler. onPreExecute shows a
 * cancelable progress dialog, and doInBackground calls loadXml and getXmlRemote to fetch and read
 * the body. onPostExecute hands the text to deliverResult, which posts it in a Message bundle
 * under KEY_HANDLER and then dismisses the dialog. The dialog field is set in onPreExecute and
 * read in deliverResult, so the task must run through AsyncTask's normal execute lifecycle.
 */
package com.home.qori.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.home.qori.R;
import com.home.qori.confs.constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Async Xml task acquisition.
 */
public class XMLFeedTask extends AsyncTask<Void, Void, String> implements
		DialogInterface.OnCancelListener {

	private Context context;
	private String rssUrl;
	private ProgressDialog dialog;
	private Handler handler;

	/**
	 * Receivers find the downloaded text in the bundle under this key.
	 */
	public static final String KEY_HANDLER = "XML_REMOTE";

	public XMLFeedTask(Context context, String rssUrl, Handler handler) {
		super();
		this.context = context;
		this.rssUrl = rssUrl;
		this.handler = handler;
	}
	

	/**
	 * Reads the response line by line and adds "\n" after each line, because readLine drops line
	 * endings, so "a\r\nb" comes back as "a\nb\n". A read failure is logged and returns the empty
	 * string.
	 */
	private String getXmlRemote() {

		StringBuffer builder = new StringBuffer("");
		String result = "";

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(rssUrl);
		InputStream is = null;
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// read the response
		try {

			// Decodes with the charset in constants.STREAM_READER_CHARSET through an 8-character
			// buffer.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, constants.STREAM_READER_CHARSET), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		} finally {
			// The stream is closed even when reading fails.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Log.i("XML", result);
		
		return result;
	}

	protected String loadXml(Void... params) {
		return getXmlRemote();
	}

	
	protected void deliverResult(String result) {
		super.onPostExecute(result);
		try {
			Bundle bundle = new Bundle();
			bundle.putString(KEY_HANDLER, result);
			android.os.Message msg = new android.os.Message();
			msg.setData(bundle);
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}

		dialog.dismiss();
	}

	@Override
	protected String doInBackground(Void... params) {
		return loadXml(params);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(context, null, context.getResources()
				.getString(R.string.please_wait_msg));
		dialog.setCancelable(true);
	}

}
