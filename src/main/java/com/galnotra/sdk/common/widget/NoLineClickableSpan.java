/*
 * Marks text as clickable but draws it unchanged: no underline, and since super is skipped, no
 * link color either. Clicks do nothing.
 */
package com.galnotra.sdk.common.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NoLineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
    @Override
    public void onClick(View widget) {}
}
