/*
 * Hosts the Steam login page and watches each URL the web view loads. When a URL's path equals the
 * path passed in the PATH extra, it stops loading, returns that URL's state query parameter as
 * STEAM_RESPONSE with RESULT_OK, and finishes.
 */
package com.galnotra.sdk.base.strategy.login.steam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.common.util.LLog;

public class SteamBrowserActivity extends SDKBrowserActivity {

    public static final String PATH = "path";

    /**
     * Starts empty and is replaced in onCreate. If the extra is absent it becomes null, and since
     * equals(null) is false, no URL can then end the flow.
     */
    private String mPath = "";
    private static final String TAG = "SteamBrowserActivity";

    public static final String STEAM_RESPONSE = "steam_response";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mPath = intent.getStringExtra(PATH);
        }
    }

    @Override
    protected void shouldOverrideUrlLoading(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        LLog.d(TAG, "shouldOverrideUrlLoading: url = " + url);
        // Opaque URLs (e.g. mailto:) have no path
        if (path != null && path.equals(mPath)) {
            webView.stopLoading();
            Intent intent = new Intent();
            // The whole login response travels in the state parameter; if that parameter is
            // missing, the extra is null.
            intent.putExtra(STEAM_RESPONSE, uri.getQueryParameter("state"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
