package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnotra.sdk.R;

import java.lang.reflect.Method;

/**
 * LinearLayout that spaces visible children by a fixed gap, applied as a margin on every visible
 * child after the first. Example: three visible horizontal children with a divider width of 8 px
 * give the second and third a leading margin of 8, for 16 px of gaps in total.
 */
public class DividerLinearLayout extends LinearLayout {

    private int mDividerWidth;
    private int mDividerHeight;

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
     * Takes effect on the next measure pass; nothing here requests layout.
     */
    public void setDivider(int width, int height) {
        this.mDividerWidth = width;
        this.mDividerHeight = height;
    }

    private void init(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.DividerLinearLayout);
            mDividerWidth = t.getDimensionPixelSize(R.styleable.DividerLinearLayout_linearlayout_divider_width, 0);
            mDividerHeight = t.getDimensionPixelSize(R.styleable.DividerLinearLayout_linearlayout_divider_height, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        // Margins are written before super.onMeasure, so the measurement includes the gaps. The
        // first visible child is skipped because no visible child precedes it. GONE children
        // neither get a gap nor count towards one.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE && getVisibleChildCountBefore(child) > 0) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                if (params != null) {
                    switch(getOrientation()) {
                        case LinearLayout.HORIZONTAL:
                            // In right-to-left layout the preceding child sits to the right, so
                            // the gap goes on the right margin.
                            if (bRtl()) {
                                params.rightMargin = mDividerWidth;
                            } else {
                                params.leftMargin = mDividerWidth;
                            }
                            break;
                        case LinearLayout.VERTICAL:
                            params.topMargin = mDividerHeight;
                            break;
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Number of non-GONE children ahead of v, or -1 when v is not a child.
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
     * isLayoutRtl is hidden, so it is called through reflection. Any failure counts as
     * left-to-right.
     */
    private boolean bRtl() {
        boolean rtl = false;
        try {
            Method method = ViewGroup.class.getDeclaredMethod("isLayoutRtl");
            method.setAccessible(true);
            rtl = (boolean)method.invoke(this);
        } catch (Exception e) {}
        return rtl;
    }
}
