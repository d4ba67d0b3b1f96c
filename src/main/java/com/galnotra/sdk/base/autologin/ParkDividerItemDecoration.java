/*
 * Draws a divider drawable along the bottom edge of each visible row except the last. It handles
 * vertical lists only, and it respects the list's padding when clipToPadding is on.
 */
package com.galnotra.sdk.base.autologin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.galnotra.sdk.R;

/**
 * only vertical
 */
public class ParkDividerItemDecoration extends DividerItemDecoration {

    private Drawable divider;
    /**
     * Reused for every child on every frame instead of allocating a new Rect.
     */
    private final Rect mBounds = new Rect();

    public ParkDividerItemDecoration(Context context) {
        super(context, VERTICAL);
        try {
            divider = ContextCompat.getDrawable(context, R.drawable.lilith_park_sdk_divider_drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        drawVerticalDivide(canvas, parent);
    }

    /**
     * 画竖向的分割线
     *
     * @param canvas
     * @param parent
     */
    private void drawVerticalDivide(Canvas canvas, RecyclerView parent) {
        // 中间分割线
        canvas.save();
        final int left;
        final int right;
        //noinspection AndroidLintNewApi - NewApi lint fails to handle overrides.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Adding translationY makes the divider follow rows that are animating; the divider
            // then sits inside the bottom of the decorated bounds, so a bottom of 300 and height 2
            // gives 298 to 300.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - divider.getIntrinsicHeight();
            // The last visible child gets no divider, so five visible rows show four lines.
            if(i < childCount -1){
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
        canvas.restore();
    }
}
