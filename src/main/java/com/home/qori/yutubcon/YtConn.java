/*
 * Runs one GET to the URL given at construction, with the Host header set to the given host, a
 * fixed mobile User-Agent and English as the preferred language. The whole body is buffered in
 * memory and decoded as UTF-8. A new instance is needed for each request, since an AsyncTask can
 * run only once.
 */
package com.home.qori.yutubcon;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one page of m.youtube.com as a mobile browser would. Response.onStart runs on the main
 * thread before the request, the GET runs on a worker thread, and Response.onFinish gets the body
 * (null when the request fails or the server answers other than 200) on the main thread.
 */
public class YtConn extends AsyncTask<String, Void, String> {

    /**
     * Sent so that the server answers as it would to a phone's Chrome browser.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 9; Mobile) AppleWebKit/537.36"
            + " (KHTML, like Gecko) Chrome/74.0.3729.136 Mobile Safari/537.36";

    public interface Response {
        void onStart();

        void onFinish(String body);
    }

    private final String url;
    private final String host;
    private final Response response;

    public YtConn(Context context, String url, String host, Response response) {
        this.url = url;
        this.host = host;
        this.response = response;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (response != null) response.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Host", host);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setRequestProperty("Accept-Language", "en");
            // Both limits are 30 seconds; a timeout throws and ends in the catch, which gives
            // onFinish null.
            conn.setConnectTimeout(1000 * 30);
            conn.setReadTimeout(1000 * 30);
            conn.setInstanceFollowRedirects(true);

            // Any status other than 200 returns null without reading the body. This includes a
            // redirect between http and https, which HttpURLConnection does not follow.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decodes all the bytes at once, so a multi-byte character split across two reads
            // stays whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String body) {
        if (response != null) response.onFinish(body);
    }
}
