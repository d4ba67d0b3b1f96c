/*
 * Builds clickable colored text that, when clicked, shows a dialog with a stored message. If that
 * dialog fails, it falls back to a platform alert that shows the title, the message and a confirm
 * button. setOnClickText creates the spans and the click calls createAlertDialog. exceptionDialog
 * is reached only from createAlertDialog's catch block.
 */
package com.galnotra.sdk.base.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.NoLineClickableSpan;
import com.galnotra.sdk.common.widget.ParkDialog;

/**
 * 点击可用的text
 */
public class SpanDialogText {
    private String spanText;//显示文字
    private String dialogMessage;//弹出框内容
    private String dialogTitle;//弹出框标题

    /**
     *
     * @param spanText      显示文字
     * @param dialogTitle   弹出框标题
     * @param dialogMessage 弹出框内容
     */
    public SpanDialogText(String spanText,String dialogTitle, String dialogMessage) {
        this.spanText = spanText;
        this.dialogTitle = dialogTitle;
        this.dialogMessage = dialogMessage;
    }

    /**
     *
     * @param activity
     * @param start color start body
     * @return SpannableString
     */

    public SpannableString setOnClickText(final Activity activity, int start){
        // An empty span text is logged and gives an empty string with no spans.
        if(TextUtils.isEmpty(spanText)){
            LLog.e("SpanDialogText", "spanText is null");
            return new SpannableString("");
        }else{
            /* 设置字体颜色  #007AFF*/
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#007AFF"));
            SpannableString ss = new SpannableString(spanText);

            NoLineClickableSpan NoLineClickableSpan = new NoLineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    createAlertDialog(activity);
                }
            };

            // The spans cover start to the end of the text, so a start outside 0 to the text
            // length makes setSpan throw. With start 3 on "Details", only "ails" is marked.
            ss.setSpan(NoLineClickableSpan, start, ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(colorSpan,start, ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;

        }
    }

    public SpannableString setOnClickText(final Activity activity){
        // Start 0 makes the whole text clickable.
        return setOnClickText(activity,0);
    }

    private void createAlertDialog(Context act){
        try{
            // Only the message is set on this dialog; the stored title is used only by the
            // fallback alert.
            new ParkDialog(act).setMessage(dialogMessage).setDefault().show();
        }catch (Exception e){
            e.printStackTrace();
            // Any exception from building or showing the first dialog leads to the fallback alert,
            // so the message still reaches the user.
            exceptionDialog(act);
        }
    }

    private void exceptionDialog(Context act){
        // A null context shows nothing.
        if (act != null) {
            AlertDialog.Builder mAlertBuilder = CommonWidgetUtils.getDeviceAlertBuilder(act);
            mAlertBuilder.setTitle(dialogTitle);
            mAlertBuilder.setMessage(dialogMessage);
            mAlertBuilder.setNegativeButton(R.string.lilith_sdk_dialog_confirm,

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirm button only dismisses the dialog and starts no other
                            // action.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

            // The alert is cancelable, so the back key can also close it.
            mAlertBuilder.setCancelable(true);
            mAlertBuilder.show();
        }
    }
}
