/*
 * Turns a title and URL into clickable colored text that, when clicked, opens the URL through the
 * SDK singleton's browser activity, using the screen orientation stored at construction.
 */
package com.galnotra.sdk.base.model;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.common.widget.NoLineClickableSpan;

/**
 * 点击可用的text
 */
public class PrivacySpanText {

    private String url;
    private String title;
    private int orientation;//屏幕方向


    public PrivacySpanText(String title, String url,int orientation) {
        this.orientation = orientation;
        this.title = title;
        this.url = url;

    }

    /**
     *
     * @param activity
     * @param start color start body
     * @return SpannableString
     */

    public SpannableString setOnClickText(final Activity activity, int start){
        // If either the URL or the title is empty, an empty string with no spans is returned.
        if(!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(title)){
            /* 设置字体颜色  #007AFF*/
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#007AFF"));
            SpannableString ss = new SpannableString(title);

            NoLineClickableSpan NoLineClickableSpan = new NoLineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The third argument is passed as an empty string, and orientation is the
                    // value given to the constructor.
                    LilithSDK.getInstance().startBrowserActivity(activity,url,"",orientation);
                }
            };

            // Both spans run from start to the end of the title, so start must lie between 0 and
            // the title length or setSpan throws. For the title "Privacy" with start 2, only
            // "ivacy" is clickable and colored.
            ss.setSpan(NoLineClickableSpan, start, ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(colorSpan,start, ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return ss;

        }else{
            return new SpannableString("");
        }
    }

    public SpannableString setOnClickText(final Activity activity){
        // Start 0 makes the whole title clickable and colored.
        return setOnClickText(activity,0);
    }
}
