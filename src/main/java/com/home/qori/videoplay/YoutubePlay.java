/*
 * Checks the id extra, then sets up a WebView with JavaScript and DOM storage turned on and loads
 * the embed URL built by appending the id. The WebView is paused, resumed and torn down from the
 * activity's own lifecycle callbacks.
 */
package com.home.qori.videoplay;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.home.qori.R;

/**
 * Plays one YouTube video, given by its id in the "id" extra, on YouTube's embed page in a
 * WebView.
 */
public class YoutubePlay extends Activity {

    public static final String EMBED_URL = "https://www.youtube.com/embed/";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_youtube_play);

        // A missing or empty id shows a short toast and closes the activity before any view is
        // looked up, so webView stays null; the lifecycle methods below check for that.
        String videoId = getIntent().getStringExtra("id");
        if (videoId == null || videoId.isEmpty()) {
            Toast.makeText(this, R.string.video_no_id, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        webView = (WebView) findViewById(R.id.video_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets the embedded player start media without a tap on the page.
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Links inside the player stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(EMBED_URL + videoId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
