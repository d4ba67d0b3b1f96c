/*
 * A WebView that sets up its own settings when it is built and installs fixed CustomWebViewClient
 * and CustomWebChromeClient instances. Clients passed in by callers become proxies behind these
 * instead of replacing them. initConfig runs from every constructor, so the wrapping clients exist
 * before any public setWebViewClient or setWebChromeClient call reaches them. Touch handling drops
 * an ACTION_UP that has no matching ACTION_DOWN, and each scroll change tells an optional listener
 * whether the view is at the top.
 */
package com.galnotra.sdk.base.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

public class BrowserView extends WebView {

    /**
     * Set on ACTION_DOWN and cleared on the next ACTION_UP; an UP that arrives while this is false
     * is dropped in onTouchEvent.
     */
    private boolean mHasTouchDown = false;
    private CustomWebViewClient mCustomWebViewClient;
    private CustomWebChromeClient mCustomWebChromeClient;
    private OnScrollTopListener onScrollTopListener;

    public BrowserView(Context context) {
        super(context);
        initConfig();
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
    }

    /**
     * Places v at the top-left corner, full width and at the given height in pixels, using
     * AbsoluteLayout parameters because WebView is an AbsoluteLayout; a null view is ignored.
     */
    public void addHeaderView(View v, int height) {
        if (v != null) {
            addView(v, new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
        }

    }

    private void initConfig() {
        WebSettings settings = getSettings();
        settings.setDatabaseEnabled(false);
        settings.setJavaScriptEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLightTouchEnabled(false);

        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);
        // Database storage goes in a localstorage folder under the app's private files directory.
        final String dbPath = getContext().getFilesDir() + "/localstorage";
        settings.setDatabasePath(dbPath);

        // Disable password saving
        settings.setSavePassword(false);

        // On the listed API levels, removes the named JavaScript interfaces so page scripts cannot
        // call them; the accessibility pair is wrapped in try, so a failure there only prints a
        // stack trace.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                removeJavascriptInterface("accessibility");
                removeJavascriptInterface("accessibilityTraversal");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Disable "file" scheme access
        settings.setAllowFileAccess(false);
        // SDK版本>=16
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // The superclass setters are called directly because the public overrides below only swap
        // the proxy; this makes the custom clients the ones WebView actually drives.
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mCustomWebViewClient = new CustomWebViewClient();
        super.setWebViewClient(mCustomWebViewClient);

        mCustomWebChromeClient = new CustomWebChromeClient();
        super.setWebChromeClient(mCustomWebChromeClient);
    }

    /**
     * 重写WebViewClient 防止用户传入的Client覆盖自定义逻辑
     *
     * @param webViewClient
     */
    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        // The custom client stays installed and webViewClient becomes its proxy; passing null
        // removes the proxy.
        mCustomWebViewClient.setProxy(webViewClient);
    }

    /**
     * 重写WebChromeClient 防止用户传入的Client覆盖自定义逻辑
     *
     * @param webChromeClient
     */
    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        mCustomWebChromeClient.setWebChromeClientProxy(webChromeClient);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits, so the multi-touch forms of an action compare
        // equal to the plain action.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // 不能获取焦点，导致输入框获取失败
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_UP == action) {
                if (!hasFocus()) {
                    requestFocus();
                }
            }
        }

        // Example: DOWN sets the flag, then UP clears it and goes to super; a second UP with no
        // new DOWN returns false here without reaching super.
        if (MotionEvent.ACTION_DOWN == action) {
            mHasTouchDown = true;
        } else if (MotionEvent.ACTION_UP == action) {
            // 防止MotionEvent.ACTION_UP前面已经停止掉本次事件，仍然会产生MotionEvent.ACTION_UP
            if (!mHasTouchDown) {
                return false;
            } else {
                mHasTouchDown = false;
            }
        }

        return super.onTouchEvent(event);

    }

    @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollTopListener != null) {
            // Called on every scroll change, with true only while the vertical scroll offset is
            // exactly 0.
            onScrollTopListener.onTop(getScrollY() == 0);
        }
    }

    public void setOnScrollTopListener(OnScrollTopListener onScrollTopListener) {
        this.onScrollTopListener = onScrollTopListener;
    }

    public interface OnScrollTopListener {
        public void onTop(boolean isTop);
    }
}
