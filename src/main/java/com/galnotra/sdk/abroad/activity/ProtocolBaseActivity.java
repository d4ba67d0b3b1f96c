/*
 * Base activity for protocol and privacy pages. It can open a link in an external viewer or in an
 * embedded browser overlay placed above the privacy view. A subclass must set a layout containing
 * the referenced ids and then call initWebView. initWebView finds the views, wires the close
 * button, switches the window to draw into the display cutout, and creates the browser inside the
 * safe-area container. The visibility of llWebView is the shared state: showing a page makes it
 * visible, and the close button or back key hides it and blanks the browser. The cutout height
 * reported asynchronously by NotchUtils is stored in mHeight and used as the safe area's leading
 * margin.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.web.SDKBrowser;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.NotchUtils;

public class ProtocolBaseActivity extends BaseActivity {

    /**
     * Main privacy content. Every adjustUI call resets its margins to zero.
     */
    private View privacyView;
    /**
     * Visible only while an embedded page is shown. onKeyDown reads this visibility, so
     * initWebView must run before the first key event.
     */
    public FrameLayout llWebView;
    public SDKBrowser mSDKBrowser;
    private FrameLayout llSafeArea;
    /**
     * Cutout height from the notch callback, and 0 until that callback fires. It becomes the safe
     * area's left margin in landscape or top margin in portrait.
     */
    private int mHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called after setContentView with a layout holding these ids. Otherwise findViewById
     * returns null and setting the back-button listener throws.
     */
    public void initWebView(Context context,int orientation) {
        setRequestedOrientation(orientation);
        llSafeArea = findViewById(R.id.ll_common_web_safe);
        ImageButton ib_back = findViewById(R.id.ib_back);
        llWebView = findViewById(R.id.ll_web_view);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSDKBrowser != null) {
                    // Loading about:blank drops the current page, so the browser no longer holds
                    // it while the container is hidden.
                    mSDKBrowser.loadUrlPrivacy(true, "about:blank");
                }
                adjustUI(false);
                llWebView.setVisibility(View.GONE);
            }
        });
        initView(context);
    }

    private void initView(Context context) {
        privacyView = findViewById(R.id.rl_privacy_view);
        try {
            // layoutInDisplayCutoutMode exists only from API 28, so older devices keep their
            // default window layout.
            if (Build.VERSION.SDK_INT >= 28) {
                Window window = getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                WindowManager.LayoutParams lp = window.getAttributes();
                // With full-screen flags and SHORT_EDGES, content can draw under the cutout. The
                // mHeight margin applied in adjustUI is what keeps the embedded page clear of that
                // area.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The browser is created inside llSafeArea, so the margins applied to that container move
        // the whole embedded page.
        mSDKBrowser = new SDKBrowser(this, llSafeArea);

        // The height may arrive after the view is set up. Each report stores it and reapplies the
        // layout for the hidden-browser state.
        NotchUtils.doHandleNotch(this, height -> {
            LLog.d("lilith_notch", "height is " + height);
            mHeight = height;
            adjustUI(false);
        });
    }

    /**
     * Set content view margin.
     *
     * @param contentView the content view
     * @param left        the left
     * @param right       the right
     */
    protected void setContentViewMargin(final View contentView, int left,
                                        int right) {
        // Negative values are clamped to 0 before use.
        if (left <= 0) {
            left = 0;
        }
        if (right <= 0) {
            right = 0;
        }
        if (contentView == null) {
            return;
        }
        try {
            final FrameLayout.LayoutParams layoutParams;
            ViewGroup.LayoutParams presetLayoutParams = contentView.getLayoutParams();
            if (presetLayoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // Existing params are cast to FrameLayout params. Any other type throws
                // ClassCastException, which is caught and printed, and the view is left unchanged.
                layoutParams = (FrameLayout.LayoutParams) presetLayoutParams;
            }
            int orientation = getOrientation();
            // The values are placed by orientation. In landscape, left=80 gives leftMargin 80 and
            // right becomes rightMargin. In portrait, left=80 gives topMargin 80 and right becomes
            // bottomMargin. Any other orientation value gets all four margins set to 0.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                layoutParams.leftMargin = left;
                layoutParams.rightMargin = right;
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.topMargin = left;
                layoutParams.bottomMargin = right;
            } else {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            }
            contentView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && llWebView.getVisibility() == View.VISIBLE) {
            // The back key closes the overlay only when the embedded browser reports it has no
            // back step of its own to handle. In that case the key is consumed and the activity
            // stays open.
            if (mSDKBrowser != null && !mSDKBrowser.handleBackPressed()) {
                if (mSDKBrowser != null) {
                    mSDKBrowser.loadUrlPrivacy(true, "about:blank");
                }
                llWebView.setVisibility(View.GONE);
                adjustUI(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showWebView(String url, String title) {
        // The external VIEW intent is tried only when the device reports this system feature. If
        // no activity resolves the intent, the page falls back to the embedded browser.
        boolean hasFeature = getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        if (hasFeature) {
            String uriString = url;
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                startUrlBySDK(url, title);
                LLog.e("startBrowserActivity", "activity.getPackageManager == null");
            }
        } else {
            startUrlBySDK(url, title);
        }
    }

    private void startUrlBySDK(String url, String title) {
        // If initWebView has not run, llWebView is null and nothing is shown.
        if (llWebView != null) {
            llWebView.setVisibility(View.VISIBLE);
            // The margins are adjusted before loading, so the safe area already clears the cutout
            // when the page starts drawing.
            adjustUI(true);
            if (mSDKBrowser != null) {
                mSDKBrowser.setCustomTitle(title);
                mSDKBrowser.loadUrlPrivacy(true, url);
            }
        }
    }

    /**
     * When shown, the safe area gets mHeight as its leading margin. When hidden, only privacyView
     * is reset, and the safe area keeps its last margins.
     */
    protected void adjustUI(boolean isWebViewShown) {
        if (isWebViewShown) {
            setContentViewMargin(privacyView, 0, 0);
            setContentViewMargin(llSafeArea, mHeight, 0);
        } else {
            setContentViewMargin(privacyView, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSDKBrowser != null) {
            // Clears the browser created in initView when the activity is destroyed. The null
            // check covers activities where initWebView never ran.
            mSDKBrowser.clear();
        }
    }
}
