/*
 * Shows a web page in an SDKBrowser built around an inflated layout. onCreate enables the
 * short-edges cutout mode on API 28 and above. It takes the orientation from the intent, or from
 * BaseActivity when the intent has none, then loads the URL and title from the saved state or the
 * intent extras. onSaveInstanceState writes those two keys back, so a recreated activity reloads
 * the current page. File-chooser callbacks from SDKBrowser are held until onActivityResult answers
 * them. On destroy the browser is cleared and a close broadcast is sent.
 */
package com.galnotra.sdk.base.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.web.SDKBrowser;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.NotchUtils;

public class SDKBrowserActivity extends BaseActivity implements View.OnClickListener {
  /**
   * The URL and title keys are also reused as keys in the saved instance state.
   */
  public static final String EXTRA_URL = "extra_url";
  public static final String EXTRA_CUSTOM_TITLE = "extra_title";
  public static final String EXTRA_ORIENTATION = "extra_orientation";

  /**
   * onActivityResult answers the pending upload callback only for this request code.
   */
  public static final int REQUEST_SELECT_FILE = 12345;
  private static final String TAG = "SDKBrowserActivity";

  private SDKBrowser mSDKBrowser;
  private ImageButton mBtnBack;
  /**
   * Holds the pending file-chooser callback until it is answered once in onActivityResult, then it
   * is reset to null.
   */
  private ValueCallback<Uri[]> uploadMessages;
  /**
   * Stays -1 until onCreate assigns it. setContentViewMargin compares it with the ActivityInfo
   * orientation constants.
   */
  private int orientation = -1;
  private FrameLayout llSafeArea;

  @SuppressLint("JavascriptInterface")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 添加 刘海屏 适配 Android P
    try {
      // layoutInDisplayCutoutMode exists from API 28. Short edges lets the window extend into the
      // cutout area. Any failure here is printed and ignored.
      if (Build.VERSION.SDK_INT >= 28) {
        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Intent data = getIntent();
    // Without an intent, no content view is set and no page is loaded.
    if (data != null) {
      if (data.hasExtra(EXTRA_ORIENTATION)) {
        // Only an explicit extra is applied with setRequestedOrientation. Otherwise the value from
        // BaseActivity is just recorded for the margin logic.
        orientation = data.getIntExtra(EXTRA_ORIENTATION, -1);
        setRequestedOrientation(orientation);
      } else {
        orientation = BaseActivity.getOrientation();
      }
      initView();
      // After recreation the saved state wins, because it holds the URL and title stored by
      // onSaveInstanceState.
      loadUrl(savedInstanceState == null ? data.getExtras() : savedInstanceState);

      // The back button can only be found after initView, because initView calls setContentView.
      mBtnBack = findViewById(R.id.ib_back);
      mBtnBack.setOnClickListener(this);
    }
  }

  @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
  private void initView() {
    LayoutInflater inflater = getLayoutInflater();
    View view = inflater.inflate(R.layout.lilith_sdk_browser, null);
    llSafeArea = view.findViewById(R.id.ll_common_web_safe);
    mSDKBrowser = new SDKBrowser(this, view);

    // Keeps only the latest callback, replacing any earlier one that was not answered.
    mSDKBrowser.setOnUploadMessageCallback(valueCallback -> {
          uploadMessages = valueCallback;
        }
    );
    // Sends URL-loading events to an overridable hook that does nothing here.
    mSDKBrowser.setOnWebViewLifecycleCallback(this::shouldOverrideUrlLoading);
    setContentView(view);
    // The notch height reported by NotchUtils becomes the safe-area margin.
    NotchUtils.doHandleNotch(this, height -> {
      LLog.d("lilith_notch", "BaseDialogActivity height is " + height);
      setContentViewMargin(height);
    });
  }

  protected void setContentViewMargin(int margin) {
    // Negative heights are clamped to 0.
    if (margin <= 0) {
      margin = 0;
    }
    if (llSafeArea == null) {
      return;
    }
    try {
      // The cast expects FrameLayout params. Any exception is caught and printed, which leaves the
      // margins unchanged.
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llSafeArea.getLayoutParams();
      if (layoutParams == null) {
        layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
      }
      // The height goes to the left margin for the landscape orientations and USER, or to the top
      // margin for the portrait ones. With a height of 80, landscape gives leftMargin 80 and
      // topMargin 0, portrait gives topMargin 80, and any other value such as -1 gives 0 for both.
      if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
          || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
          || orientation == ActivityInfo.SCREEN_ORIENTATION_USER) {
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = 0;
      } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
          || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = margin;
      } else {
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
      }
      layoutParams.rightMargin = 0;
      layoutParams.bottomMargin = 0;
      llSafeArea.setLayoutParams(layoutParams);
    } catch (Exception exp) {
      exp.printStackTrace();
    }
  }

  private void loadUrl(Bundle extras) {
    // The bundle is null when the intent carries no extras.
    if (null == extras || mSDKBrowser == null) {
      LLog.e(TAG, "bundle or mSDKBrowser is null");
      return;
    }
    mSDKBrowser.setCustomTitle(extras.getString(EXTRA_CUSTOM_TITLE));
    String url = extras.getString(EXTRA_URL);
    mSDKBrowser.loadUrl(url);
  }

  /**
   * Empty hook for subclasses. It receives the URLs passed on by the SDKBrowser lifecycle
   * callback.
   */
  protected void shouldOverrideUrlLoading(WebView view, String url) {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_SELECT_FILE) {
      if (null != uploadMessages) {
        try {
          // a cancelled or empty pick answers null, so the page can open the chooser again
          uploadMessages.onReceiveValue(resultCode == RESULT_OK && data != null && data.getData() != null
              ? new Uri[]{data.getData()} : null);
          // Cleared so the same callback is never answered twice.
          uploadMessages = null;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (null != mSDKBrowser) {
      String url = mSDKBrowser.getUrl();
      // Saved under the intent extra keys, so loadUrl reads either source the same way.
      outState.putString(EXTRA_URL, url);
      outState.putString(EXTRA_CUSTOM_TITLE, mSDKBrowser.getTitle());
    }
  }

  @Override
  public void onBackPressed() {
    if (null != mSDKBrowser) {
      // The activity closes only when SDKBrowser reports it did not handle back. With a null
      // browser, back does nothing.
      if (!mSDKBrowser.handleBackPressed()) {
        super.onBackPressed();
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (v == mBtnBack) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Set to null after clearing so later calls skip it.
    if (null != mSDKBrowser) {
      mSDKBrowser.clear();
      mSDKBrowser = null;
    }
    // Runs on every destroy, including recreation after a configuration change.
    sendCloseCallback();
  }

  private void sendCloseCallback() {
    // The action comes from Constants for the application context. The receiver reads the "type"
    // extra.
    Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(
        SDKRuntime.getInstance().getApplicationContext()));
    intent.putExtra("type", 33);
    SDKRuntime.getInstance().getApplicationContext().sendBroadcast(intent);
  }

}
