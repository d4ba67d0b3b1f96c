/*
 * Makes the four compound drawables of an EditText act as click targets. A caller registers a
 * listener and enables directions with setDirectionEnable. onTouchEvent then hit-tests each
 * enabled, present drawable on ACTION_DOWN and ACTION_UP. A down event inside an area is consumed,
 * and an up event inside one calls the listener and returns its result. Hit areas are strips
 * measured from the edge: padding plus the drawable's intrinsic size plus the compound padding.
 * getAreaInDirection returns the same strip as a Rect, and getGlobalAreaInDirection shifts it to
 * screen coordinates.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

public class DrawableEditText extends EditText {

    /**
     * The return value is passed straight out of onTouchEvent, so returning true consumes the up
     * event.
     */
    public interface DrawableClickListener {
        boolean onDrawableClick(View view, int direction, Drawable drawable);
    }

    /**
     * These values match the index order of getCompoundDrawables (left, top, right, bottom), which
     * the loops and the array lookups depend on.
     */
    public static final int DRAWABLE_LEFT = 0;
    public static final int DRAWABLE_TOP = 1;
    public static final int DRAWABLE_RIGHT = 2;
    public static final int DRAWABLE_BOTTOM = 3;

    private DrawableClickListener mListener;
    /**
     * Only directions in this set are hit-tested, so with an empty set no drawable responds.
     * Directions are only ever added, never removed.
     */
    private final Set<Integer> mDirSet = new HashSet<Integer>();

    public DrawableEditText(Context context) {
        super(context);
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        mListener = listener;
    }

    public void setDirectionEnable(int... direction) {
        if (direction != null) {
            // Duplicates collapse in the set. Values outside 0 to 3 are stored but never match any
            // hit test.
            for (Integer dir : direction) {
                mDirSet.add(dir);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener set, every touch goes to the normal EditText handling.
        if (mListener != null && event != null) {
            int action = event.getAction();
            float eventX = event.getX();
            float eventY = event.getY();
            // Returning true here keeps a down event on a drawable from reaching
            // super.onTouchEvent.
            if (action == MotionEvent.ACTION_DOWN) {
                // Left is tested first, so where two areas overlap, such as the top-left corner
                // that lies in both the left and top strips, the lower index wins.
                for (int i = 0; i <= 3; i ++) {
                    if (isClickInDrawableArea(eventX, eventY, i, getCompoundDrawables()[i])) {
                        return true;
                    }
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // Down and up are tested independently, so a press that starts elsewhere and ends
                // on a drawable still fires. Move and other actions fall through to super.
                for (int i = 0; i <= 3; i ++) {
                    if (isClickInDrawableArea(eventX, eventY, i, getCompoundDrawables()[i])) {
                        return mListener.onDrawableClick(this, i, getCompoundDrawables()[i]);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The local strip is offset by the top-left corner of the view's visible rectangle on screen.
     * For example, a visible rect starting at (100, 200) and a local rect of (0, 0, 42, 40) give
     * (100, 200, 142, 240).
     */
    public Rect getGlobalAreaInDirection(int direction) {
        Rect localRect = getAreaInDirection(direction);
        if (localRect == null) {
            return null;
        }
        Rect globalRect = new Rect();
        getGlobalVisibleRect(globalRect);

        return new Rect(globalRect.left + localRect.left,
                globalRect.top + localRect.top,
                globalRect.left + localRect.right,
                globalRect.top + localRect.bottom);
    }

    /**
     * The direction must be 0 to 3, or the array lookup throws. Returns null when no drawable is
     * set there, and does not consult the enabled set. For example, with paddingLeft 10, drawable
     * width 24 and compound padding 8, the left strip spans x from 0 to 42.
     */
    public Rect getAreaInDirection(int direction) {
        Rect rect = null;
        Drawable drawable = getCompoundDrawables()[direction];
        if (drawable == null) {
            return null;
        }

        switch (direction) {
            case DRAWABLE_LEFT:
                rect = new Rect(0, 0, getPaddingLeft() + drawable.getIntrinsicWidth() + getCompoundDrawablePadding(), getMeasuredHeight());
                break;
            case DRAWABLE_TOP:
                rect = new Rect(0, 0, getMeasuredWidth(), getPaddingTop() + drawable.getIntrinsicHeight() + getCompoundDrawablePadding());
                break;
            case DRAWABLE_RIGHT:
                rect = new Rect(getMeasuredWidth() - getPaddingRight() - drawable.getIntrinsicWidth() - getCompoundDrawablePadding(), 0, getMeasuredWidth(), getMeasuredHeight());
                break;
            case DRAWABLE_BOTTOM:
                rect = new Rect(0, getMeasuredHeight() - getPaddingBottom() - drawable.getIntrinsicHeight() - getCompoundDrawablePadding(), getMeasuredWidth(), getMeasuredHeight());
                break;
        }

        return rect;
    }

    /**
     * Coordinates are view-local, like MotionEvent.getX and getY, and both bounds are inclusive.
     * The bounds are the same strips as getAreaInDirection, but a direction that is not enabled
     * returns false.
     */
    public boolean isClickInDrawableArea(float x, float y, int direction, Drawable drawable) {
        if (drawable == null) {
            return false;
        }
        if (!mDirSet.contains(direction)) {
            return false;
        }
        switch (direction) {
            case DRAWABLE_LEFT:
                return x >= 0 && x <= getPaddingLeft() + drawable.getIntrinsicWidth() + getCompoundDrawablePadding() && y >= 0 && y <= getMeasuredHeight();
            case DRAWABLE_TOP:
                return x >= 0 && x <= getMeasuredWidth() && y >= 0 && y <= getPaddingTop() + drawable.getIntrinsicHeight() + getCompoundDrawablePadding();
            case DRAWABLE_RIGHT:
                // For example, with measured width 300, paddingRight 10, drawable width 24 and
                // compound padding 8, a touch hits the right strip when x is at least 258.
                return x >= getMeasuredWidth() - getPaddingRight() - drawable.getIntrinsicWidth() - getCompoundDrawablePadding()
                        && x <= getMeasuredWidth() && y >= 0 && y <= getMeasuredHeight();
            case DRAWABLE_BOTTOM:
                return x >= 0 && x <= getMeasuredWidth() && y >= getMeasuredHeight() - getPaddingBottom() - drawable.getIntrinsicHeight() - getCompoundDrawablePadding()
                        && y <= getMeasuredHeight();
        }
        return false;
    }
}
