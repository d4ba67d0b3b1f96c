/*
 * Spaces out the visible children of a LinearLayout by writing a gap into the margins of every
 * visible child after the first, just before each measure pass. Gap sizes come from XML attributes
 * or setDivider. In horizontal mode the width goes into the left margin, or the right margin under
 * right-to-left layout; in vertical mode the height goes into the top margin. mGapChildren records
 * which children received a gap, so the margin can be reset to zero when a child becomes the first
 * visible one. The set holds children weakly, so children that are no longer referenced drop out
 * of it.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnotra.sdk.R;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class DividerLinearLayout extends LinearLayout {

    private int mDividerWidth;
    private int mDividerHeight;
    // Children that currently carry a gap margin set by this layout.
    private final Set<View> mGapChildren = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public DividerLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public int getDividerWidth() {
        return mDividerWidth;
    }

    public int getDividerHeight() {
        return mDividerHeight;
    }

    /**
     * New sizes apply on the next measure. This method does not request a layout itself.
     */
    public void setDivider(int width, int height) {
        this.mDividerWidth = width;
        this.mDividerHeight = height;
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attrs both sizes stay 0 until setDivider is called.
        if (context != null && attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.DividerLinearLayout);
            mDividerWidth = t.getDimensionPixelSize(R.styleable.DividerLinearLayout_linearlayout_divider_width, 0);
            mDividerHeight = t.getDimensionPixelSize(R.styleable.DividerLinearLayout_linearlayout_divider_height, 0);
            t.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        // Margins are written before super.onMeasure, so the measurement includes the gaps. The
        // first visible child is skipped because no visible child precedes it. GONE children
        // neither get a gap nor count towards one. A gap set earlier on a child that no longer
        // needs one is cleared.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            boolean gap = child != null && child.getVisibility() != GONE && getVisibleChildCountBefore(child) > 0;
            // Because || short-circuits, remove runs only when gap is false. It both tests and
            // clears the record, so a child that lost its gap is reset to 0 once. Example with
            // children A visible, B GONE and C visible: A gets no gap, B is skipped, and C gets
            // one. If A later goes GONE, C counts 0 visible before it, is removed from the set,
            // and its margin becomes 0.
            if (child != null && (gap || mGapChildren.remove(child))) {
                // LinearLayout's child params extend MarginLayoutParams, so the cast holds for
                // children given params by this layout.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                if (params != null) {
                    int gapWidth = gap ? mDividerWidth : 0;
                    int gapHeight = gap ? mDividerHeight : 0;
                    if (gap) {
                        mGapChildren.add(child);
                    }
                    switch(getOrientation()) {
                        case LinearLayout.HORIZONTAL:
                            // Under right-to-left layout the preceding child sits to the right, so
                            // the gap goes on the right side.
                            if (bRtl()) {
                                params.rightMargin = gapWidth;
                            } else {
                                params.leftMargin = gapWidth;
                            }
                            break;
                        case LinearLayout.VERTICAL:
                            params.topMargin = gapHeight;
                            break;
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Counts the non-GONE children before v in child order, or returns -1 if v is not a child. For
     * example, for the third child with the first one GONE, it returns 1.
     */
    private int getVisibleChildCountBefore(View v) {
        int count = 0;
        int total = getChildCount();
        for (int i = 0; i < total; i++) {
            View child = getChildAt(i);
            if (child == v) {
                return count;
            } else if (child != null && child.getVisibility() != GONE) {
                count++;
            }
        }
        return -1;
    }

    /**
     * Calls View's hidden isLayoutRtl through reflection. Any failure yields false, which means
     * the layout is treated as left-to-right.
     */
    private boolean bRtl() {
        boolean rtl = false;
        try {
            Method method = View.class.getDeclaredMethod("isLayoutRtl");
            method.setAccessible(true);
            rtl = (boolean)method.invoke(this);
        } catch (Exception e) {}
        return rtl;
    }
}
