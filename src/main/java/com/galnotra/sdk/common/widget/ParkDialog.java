/*
 * Builds an alert dialog around a custom content view that holds a title, a message, and either a
 * two-button row or one single confirm button. The constructor picks one of two layouts from the
 * SDK's isForeign flag, sets a default title and hands the view to the builder. The setters change
 * the views or the builder and return this, so calls can be chained before show(). show() is what
 * creates mDialog, so button callbacks, isShowing, dismiss and the listener setters only reach a
 * dialog after it has run.
 */
package com.galnotra.sdk.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.callback.CommonDialogCallback;

public class ParkDialog {

    private final Context mContext;
    /**
     * Null until show(); each show() replaces it with a newly created dialog.
     */
    private AlertDialog mDialog;
    private final AlertDialog.Builder builder;
    private final View mContentView;

    private final TextView title;
    private final TextView content;
    private final LinearLayout ll_Btn_double;
    private final Button btn_cancel;
    private final Button btn_confirm_double;
    private final Button btn_confirm_single;

    public ParkDialog(Context context) {
        mContext = context;
        builder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);

        View contentView;
        // The flag decides which of two layouts is inflated; both must define the same view ids
        // that are looked up below.
        if (LilithSDK.getInstance().isForeign()) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.lilith_park_sdk_common_dialog_abroad, null);
        } else {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.lilith_park_sdk_common_dialog, null);
        }

        title = contentView.findViewById(R.id.tv_common_dialog_title);
        content = contentView.findViewById(R.id.tv_common_dialog_content);
        ll_Btn_double = contentView.findViewById(R.id.ll_common_dialog_btn_double);
        btn_cancel = contentView.findViewById(R.id.btn_common_dialog_btn_double_cancel);
        btn_confirm_double = contentView.findViewById(R.id.btn_common_dialog_btn_double_confirm);
        btn_confirm_single = contentView.findViewById(R.id.btn_common_dialog_btn_single_confirm);

        title.setText(getString(R.string.lilith_park_sdk_uiless_common_dialog_title));
        builder.setView(contentView);
        mContentView = contentView;

    }

    /**
     * The message and title setters write straight into the views, so they can be called before or
     * after show().
     */
    public ParkDialog setMessage(String text) {
        content.setText(text);
        return this;
    }

    public ParkDialog setMessage(int resId) {
        content.setText(getString(resId));
        return this;
    }

    public ParkDialog setTitle(String text) {
        title.setVisibility(View.VISIBLE);
        title.setText(text);
        return this;
    }

    public ParkDialog setTitle(int resId) {
        title.setVisibility(View.VISIBLE);
        title.setText(getString(resId));
        return this;
    }

    /**
     * Applied to the builder, so it only affects dialogs created by a later show().
     */
    public ParkDialog setCancelable(boolean flag) {
        builder.setCancelable(flag);
        return this;
    }

    public ParkDialog setPositiveBtn(int resId, CommonDialogCallback callback) {
        return setPositiveBtn(getString(resId), callback);
    }

    /**
     * Shows the two-button row and hides the single button, the same switch setNegativeBtn makes,
     * so a positive and a negative button can be combined; a later setMiddleBtn or setDefault
     * undoes it.
     */
    public ParkDialog setPositiveBtn(String text, CommonDialogCallback callback) {
        ll_Btn_double.setVisibility(View.VISIBLE);
        btn_confirm_single.setVisibility(View.GONE);
        btn_confirm_double.setText(text);
        // The lambda reads mDialog at click time, so the callback gets the dialog created by the
        // latest show().
        btn_confirm_double.setOnClickListener(v -> callback.onResult(mDialog));
        return this;
    }

    public ParkDialog setMiddleBtn(int resId, CommonDialogCallback callback) {
        return setMiddleBtn(getString(resId), callback);
    }

    /**
     * Switches to the single-button mode; whichever button setter is called last decides which
     * mode is visible.
     */
    public ParkDialog setMiddleBtn(String text, CommonDialogCallback callback) {
        ll_Btn_double.setVisibility(View.GONE);
        btn_confirm_single.setVisibility(View.VISIBLE);
        btn_confirm_single.setText(text);
        btn_confirm_single.setOnClickListener(v -> callback.onResult(mDialog));
        return this;
    }

    public ParkDialog setNegativeBtn(int resId, CommonDialogCallback callback) {
        return setNegativeBtn(getString(resId), callback);
    }

    public ParkDialog setNegativeBtn(String text, CommonDialogCallback callback) {
        ll_Btn_double.setVisibility(View.VISIBLE);
        btn_confirm_single.setVisibility(View.GONE);
        btn_cancel.setText(text);
        btn_cancel.setOnClickListener(v -> callback.onResult(mDialog));
        return this;
    }

    /**
     * One confirm button that only dismisses the dialog, and the dialog cannot be cancelled by
     * back or outside touch.
     */
    public ParkDialog setDefault() {
        btn_confirm_single.setVisibility(View.VISIBLE);
        ll_Btn_double.setVisibility(View.GONE);
        builder.setCancelable(false);
        btn_confirm_single.setText(getString(R.string.lilith_sdk_new_confirm));
        btn_confirm_single.setOnClickListener(v -> {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    public ParkDialog show() {
        // A view that already has a parent cannot be added to a new dialog, so a content view
        // still attached from an earlier show() is detached first.
        ViewParent parent = mContentView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mContentView);
        }
        mDialog = builder.create();
        // Replaces the window background with the SDK's border drawable.
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.lilith_sdk_dialog_border);
        mDialog.show();
        return this;
    }

    public boolean isShowing() {
        return null != mDialog && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Looks the string up through the SDKConfig context first and falls back to the dialog's
     * context; if neither is present the result is an empty string.
     */
    public String getString(int resId) {
        if (null != SDKConfig.INSTANCE.getContext()) {
            return SDKConfig.INSTANCE.getContext().getString(resId);
        }
        if (null != mContext) {
            return mContext.getString(resId);
        }
        return "";
    }

    /**
     * Does nothing when called before show(); the listener is also lost when a later show()
     * creates a new dialog. setOnCancelListener behaves the same way.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (null != mDialog) {
            mDialog.setOnDismissListener(onDismissListener);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        if (null != mDialog) {
            mDialog.setOnCancelListener(onCancelListener);
        }
    }


}
