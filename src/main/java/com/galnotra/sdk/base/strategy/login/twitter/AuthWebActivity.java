/*
 * Shows a full-screen web page for a third-party sign-in and hands the final redirect URL back to
 * the caller. onCreate reads the start URL from the intent, inflates the layout, then sets up the
 * views and the WebView. The WebView client checks each navigation; once a URL starts with the
 * configured callback URL, authCallback returns it as EXTRA_CALLBACK with RESULT_OK and finishes.
 * The back button returns RESULT_CANCELED, and onDestroy wipes cookies and cache before destroying
 * the WebView.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.common.util.LLog;

/**
 * 用于登录的 web页面
 */
public class AuthWebActivity extends BaseDialogActivity implements View.OnClickListener {
	private static final String TAG = "AuthWebActivity";

	public static final String EXTRA_URL      = "extra_url";
	public static final String EXTRA_CALLBACK = "extra_callback";
	public static final String EXTRA_CUSTOM_TITLE = "extra_title";
	private String     mUrl;
	private ProgressBar mPbLoading;

	private TextView  mTvTitle;
	private ImageButton mIbBack;
	private WebView   mWebView;
	private LinearLayout flSafeArea;
	/**
	 * Applied to the title view only when non-empty.
	 */
	private String mTitleStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Without a URL the result is preset to canceled, but the layout and WebView are still set
		// up.
		if (intent.hasExtra(EXTRA_URL)) {
			mUrl = intent.getStringExtra(EXTRA_URL);
		} else {
			setResult(RESULT_CANCELED);
		}

		setContentView(R.layout.auth_web_activity);
		initView();
		initWebView();
	}

	private void initView() {
		flSafeArea = (LinearLayout) findViewById(R.id.aw_ll_web_safe);
		mWebView = (WebView) findViewById(R.id.aw_webview_contebnt);
		mIbBack = (ImageButton) findViewById(R.id.aw_ib_back);
		mIbBack.setOnClickListener(this);

		mPbLoading = (ProgressBar) findViewById(R.id.aw_pb_loading);
		mTvTitle = (TextView) findViewById(R.id.aw_tv_title);

		if (!TextUtils.isEmpty(mTitleStr)) {
			mTvTitle.setText(mTitleStr);
		}
		// The range 0–100 matches the percentage reported to onProgressChanged.
		mPbLoading.setMax(100);
		mPbLoading.setVisibility(View.INVISIBLE);
	}

	private void initWebView() {
		// Read from runtime config; when it is empty, every redirect is blocked and the page can
		// never finish the sign-in.
		final String callbackUrl = SDKRuntime.getInstance().getConfigParmsInfo().getTwitterCallbackUrl();
		if(TextUtils.isEmpty(callbackUrl)){
			Log.e(TAG,"please config twitter_callback_url in parkway");
		}
		// The sign-in page needs JavaScript to run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
		mWebView.setWebViewClient(new WebViewClient() {
			/**
			 * 获取重定向信息跳转本地页面
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 不输出查询参数，其中含有授权凭证
				LLog.d(TAG,"url-->"+(url == null ? null : url.split("\\?")[0]));
				// Returning true stops the WebView from loading the URL itself.
				if(TextUtils.isEmpty(url) || TextUtils.isEmpty(callbackUrl)){
					return true;
				}
				// A prefix match, so the callback URL followed by a query string matches, and the
				// whole URL, query included, is passed back.
				if (url.startsWith(callbackUrl)) {
					authCallback(url);
					return false;
				} else {
					LLog.w(TAG, "callbackUrl not equal "+url);
					// Other URLs are loaded explicitly inside this WebView, and true is returned
					// so the default handling does not load them a second time.
					mWebView.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start resets the bar to zero and shows it.
				mPbLoading.setProgress(0);
				mPbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mPbLoading.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// The bar is hidden on a load error as well, so it does not stay on screen.
				mPbLoading.setVisibility(View.INVISIBLE);
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mPbLoading.setProgress(newProgress);
			}
		});
	}

	private void authCallback(String callbackUrl) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_CALLBACK, callbackUrl);
		// The caller reads the callback URL from the result intent under EXTRA_CALLBACK.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All cookies are removed and synced, so the next sign-in starts without this session.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();

		// The clients are detached before destroy so late callbacks do not reach this activity's
		// views.
		mWebView.setWebChromeClient(null);
		mWebView.setWebViewClient(null);
		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.clearCache(true);
		mWebView.destroy();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; it returns RESULT_CANCELED.
		if (v == mIbBack) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public boolean getIsFullScreen() {
		return true;
	}

	@Override
	public boolean getIsHiddenTitleView() {
		return true;
	}
}
