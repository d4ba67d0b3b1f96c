/*
 * Puts a fixed gap between the visible buttons of a RadioGroup by setting a margin on every
 * visible child after the first, just before measuring. The gap is a left margin, or a right
 * margin under right-to-left layout, when horizontal, and a top margin when vertical. Sizes come
 * only from XML attributes; the one-argument constructor leaves them at 0. No record is kept of
 * which child got a gap. Instead, the first visible child has its margin cleared whenever that
 * margin equals the current divider size.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.galnotra.sdk.R;

import java.lang.reflect.Method;

public class DividerRadioGroup extends RadioGroup {

    private int mDividerWidth;
    private int mDividerHeight;

    public DividerRadioGroup(Context context) {
        super(context);
        init(context, null);
    }

    public DividerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Both sizes default to 0 when the attribute is absent, which gives no visible gap.
        if (context != null && attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.DividerRadioGroup);
            mDividerWidth = t.getDimensionPixelSize(R.styleable.DividerRadioGroup_radiogroup_divider_width, 0);
            mDividerHeight = t.getDimensionPixelSize(R.styleable.DividerRadioGroup_radiogroup_divider_height, 0);
            t.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A child gets a gap only if it is visible and at least one visible sibling comes
            // before it. GONE children are skipped and keep whatever margins they have.
            if (child != null && child.getVisibility() != GONE && getVisibleChildCountBefore(child) > 0) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                if (params != null) {
                    switch(getOrientation()) {
                        case LinearLayout.HORIZONTAL:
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
            } else if (child != null && child.getVisibility() != GONE
                    && child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                // The first visible child gets no gap; clear one left from an earlier layout.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                if (getOrientation() == LinearLayout.HORIZONTAL) {
                    // Only margins equal to the divider size are cleared. With a divider of 8, a
                    // leftMargin of 8 becomes 0 but a leftMargin of 12 stays. A margin of 8 set in
                    // XML on the first child is also cleared, because it cannot be told apart from
                    // a gap.
                    if (params.leftMargin == mDividerWidth) params.leftMargin = 0;
                    if (params.rightMargin == mDividerWidth) params.rightMargin = 0;
                } else if (params.topMargin == mDividerHeight) {
                    params.topMargin = 0;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the number of non-GONE children before v, or -1 when v is not among the children.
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
     * A hidden View method reached by reflection; returns false on any failure.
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
