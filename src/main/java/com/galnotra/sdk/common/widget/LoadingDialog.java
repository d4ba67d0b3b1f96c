/*
 * Shows a centered, wrap-content dialog with a loading image and an optional text. If the image's
 * drawable is Animatable, it is started when the dialog shows and stopped when it is dismissed, so
 * the animation runs only while visible. The text setters return this for chaining and use the
 * views found in init, so they work only after init has run.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseDialog;

public class LoadingDialog extends BaseDialog {
    private ImageView mLoadingImage;
    private TextView mText;

    public LoadingDialog(Context context) {
        this(context, false);
    }

    /**
     * The flag is passed on to BaseDialog; the one-argument constructor passes false.
     */
    public LoadingDialog(Context context, boolean callActivityBackOnCancel) {
        super(context, R.style.Lilith_SDK_Common_Dialog);
        setCallActivityBackOnCancel(callActivityBackOnCancel);
    }

    @Override
    protected void init(Context context) {
        setFitsImmerseFlag(true);
        super.init(context);

        setContentView(R.layout.lilith_sdk_dialog_loading);
        mText = findViewById(R.id.text);
        mLoadingImage = findViewById(R.id.loading);

        Window window = getWindow();
        if (window != null) {
            // Wrap-content sizing lets the dialog shrink to the spinner and text rather than fill
            // the window.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog setText(CharSequence text) {
        this.mText.setText(text);
        return this;
    }

    public LoadingDialog setText(int resID) {
        this.mText.setText(resID);
        return this;
    }

    public LoadingDialog setTextVisibility(int visibility){
        this.mText.setVisibility(visibility);
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // If the image's drawable is not Animatable, nothing is stopped. The isRunning check
        // avoids stopping an animation that is already stopped.
        Drawable drawable = this.mLoadingImage.getDrawable();
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            if (animatable.isRunning()) {
                animatable.stop();
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);

        Drawable drawable = this.mLoadingImage.getDrawable();
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            // Starting only when the animation is not running avoids restarting one that is
            // already in progress.
            if (!animatable.isRunning()) {
                animatable.start();
            }
        }
    }
}
