/*
 * Dialog-style base activity that wraps subclass content in a shared frame made of a root and a
 * content FrameLayout. onCreate picks the fullscreen or titled layout from getIsFullScreen and,
 * for the titled one, applies getDialogLayoutParams when a subclass returns them. It then finds
 * both frames, multiplies the root's scale by an optional appended_scale extra, caches that scale
 * and sets the common background. The setContentView overrides place a subclass's view inside the
 * content frame instead of replacing the window content, so they need super.onCreate to have run
 * first.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnotra.sdk.R;

/**
 * 带页面标题栏
 */
public class CommonTitleActivity extends com.galnotra.sdk.base.BaseDialogActivity {

    protected FrameLayout mRootView;
    protected FrameLayout mContentView;

    /**
     * Cached copies of the root frame's scale, refreshed in onCreate and on each configuration
     * change; they stay 1.0 if no root frame is found.
     */
    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;

    public static final String ATTR_APPENDED_SCALE = "appended_scale";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null, the default, sets the layout without explicit params; in fullscreen mode any
        // returned params are ignored.
        ViewGroup.LayoutParams layoutParams = getDialogLayoutParams();
        if (layoutParams == null) {
            if (getIsFullScreen()) {
                // super.setContentView is needed here because this class's own setContentView adds
                // to mContentView, which is not found until after inflation.
                super.setContentView(R.layout.lilith_sdk_dialog_activity_common_fullscreen);
            } else {
                super.setContentView(R.layout.lilith_sdk_dialog_activity_common_title);
            }
        } else {
            if (getIsFullScreen()) {
                super.setContentView(R.layout.lilith_sdk_dialog_activity_common_fullscreen);
            } else {
                LayoutInflater inflater = LayoutInflater.from(this);
                View contentView = inflater.inflate(R.layout.lilith_sdk_dialog_activity_common_title, null);
                super.setContentView(contentView, layoutParams);
            }
        }

        mRootView = (FrameLayout) findViewById(R.id.root);
        mContentView = (FrameLayout) findViewById(R.id.content);

        // 检查是否带有附加的缩放比例
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(ATTR_APPENDED_SCALE)) {
                float extraScale = intent.getFloatExtra(ATTR_APPENDED_SCALE, 1.0f);
                if (mRootView != null) {
                    // The extra multiplies the scale already on the root. For example, a root
                    // scale of 1.0 and an extra of 0.8 give 0.8 on both axes.
                    float scaleX = mRootView.getScaleX() * extraScale;
                    float scaleY = mRootView.getScaleY() * extraScale;
                    mRootView.setScaleX(scaleX);
                    mRootView.setScaleY(scaleY);
                }
            }
        }

        // Read after the extra is applied, so getScaleX and getScaleY return the combined scale.
        getScale();

        setBackgroundColor(getResources().getColor(R.color.lilith_sdk_common_background));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getScale();
    }

    private void getScale() {
        if (mRootView != null) {
            mScaleX = mRootView.getScaleX();
            mScaleY = mRootView.getScaleY();
        }
    }

    /**
     * 返回对话框根布局的屏幕区域横向缩放比
     *
     * @return 横向缩放比
     */
    protected float getScaleX() {
        return mScaleX;
    }

    /**
     * 返回对话框根布局的屏幕区域纵向缩放比
     *
     * @return 纵向缩放比
     */
    protected float getScaleY() {
        return mScaleY;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so layout attributes on the resource's root view are not
        // applied when it joins the content frame.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        if (view == null) {
            return;
        }
        // Earlier content is removed, so each call replaces it; a null view leaves the current
        // content in place.
        mContentView.removeAllViews();
        mContentView.addView(view);
    }

    @Override
    public void onBackPressed() {
        onBackEvent();
    }

    /**
     * Default back behaviour; subclasses override this rather than onBackPressed to intercept
     * back.
     */
    protected void onBackEvent() {
        super.onBackPressed();
    }

    protected void setBackgroundDrawable(Drawable drawable) {
        mRootView.setBackgroundDrawable(drawable);
    }

    protected void setBackgroundColor(int colorId) {
        // Expects a resolved color value, as onCreate passes the result of getColor, not a
        // resource id.
        mRootView.setBackgroundColor(colorId);
    }

    protected void setBackgroundResourceId(int resId) {
        mRootView.setBackgroundResource(resId);
    }

    /**
     * 设置内容区域的四边边距，该边距单位为px．
     * 注：该函数的调用有一定的顺序要求，如果需要调用该函数，应该在该中心区域contentView被赋值之后,即Activity回调函数
     * onPostCreate,onStart,onResume中的某个回调接口中使用；
     *
     * @param rect 内容区域的四个边的边距大小,单位px
     */
    protected void setContentViewMargin(Rect rect) {
        if (rect == null) {
            return;
        }

        if (mContentView == null) {
            return;
        }

        // Existing params are reused so their other attributes are kept, and only the four margins
        // change. Example: Rect(10, 20, 10, 20) gives 10 px left and right and 20 px top and
        // bottom.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        params.rightMargin = rect.right;
        params.bottomMargin = rect.bottom;
        mContentView.setLayoutParams(params);
    }

    protected ViewGroup.LayoutParams getDialogLayoutParams() {
        return null;
    }

    public boolean getIsHiddenTitleView() {
        return false;
    }

    /**
     * False selects the titled layout in onCreate; returning true switches to the fullscreen
     * layout and ignores getDialogLayoutParams.
     */
    public boolean getIsFullScreen() {
        return false;
    }
}
